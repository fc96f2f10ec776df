/*
 * Adds no members beyond those inherited from BaseContract.
 */
package quanodor

interface StoryPickContract : BaseContract {
}
