/*
 * Adds setters for the three level names to the base view.
 */
package quanodor

interface TopicMoreView : BaseView2 {
    fun setFirstName(firstName: String?)
    fun setSecondName(secondName: String?)
    fun setThirdName(thirdName: String?)
}
