/*
 * Contract for opening a screen by action string and awaiting its result, passing a request code
 * and one string extra.
 */
package quanodor

interface ActivityLauncher {
    fun openForResult(action: String, requestCode: Int, extra: String)
}
