/*
 * Contract for sending a click log event with an optional process id.
 */
package quanodor

interface LogSender : BaseContract {
    fun sendLogClick(eventName: String, processId: String? = null)
}
