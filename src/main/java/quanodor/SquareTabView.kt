/*
 * A view contract for the square tab that adds nothing to BaseContract.
 */
package quanodor

interface SquareTabView : BaseContract {

}
