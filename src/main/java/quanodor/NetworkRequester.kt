/*
 * Sends a request synchronously through HttpTaskManager and hands the reply to a listener, using
 * one lazily created shared instance.
 */
package quanodor

class NetworkRequester {

    companion object {
        private var instance: NetworkRequester? = null

        fun getInstance(): NetworkRequester {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = NetworkRequester()
                    }
                }
            }
            return instance!!
        }
    }

    fun sendRequest(url: String, requestJson: String, listener: HttpTaskManager.HttpCallback, requestType: Int) {
        val manager = HttpTaskManager.getInstance()
        // Runs on the caller's thread and blocks until request returns. The JSON is sent as UTF-8
        // bytes, and if getInstance gives null the listener receives null.
        val response = manager?.request(url, requestJson.toByteArray(Charsets.UTF_8), requestType)
        listener.onResponse(response)
    }
}
