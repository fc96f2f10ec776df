package quanodor

/**
 * Builds full API URLs by combining the configured host with path constants.
 */
object ApiUrls {

    @JvmStatic
    fun buildApiUrl(path: String): String {
        // A slash is added only if missing: "h" and "h/" both give "h/cut/v1/message/list".
        val host = ApiConfig.getApiHost()
        return "$host${if (host.endsWith("/")) "" else "/"}$path"
    }

    @JvmStatic
    fun buildAltApiUrl(path: String): String {
        val host = ApiConfig.getAltApiHost()
        return "$host${if (host.endsWith("/")) "" else "/"}$path"
    }
}
