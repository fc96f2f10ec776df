package defPackage

/** The picture a cutout page result of type 8 hands on, kept until it is taken. */
object PendingImageStore {
    private var path: String? = null

    fun submit(path: String?) {
        this.path = path
    }

    fun take(): String? = path.also { path = null }
}
