package quanodor

/** The store server's answer body as text (UTF-8); empty for no body. */
object ResponseDecoder {
    @JvmStatic
    fun decode(body: ByteArray?): String = body?.toString(Charsets.UTF_8) ?: ""
}
