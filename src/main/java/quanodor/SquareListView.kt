/*
 * A view contract for the square list that adds nothing to BaseContract.
 */
package quanodor

interface SquareListView : BaseContract {

}
