package defPackage

/** The picture a cutout page result of type 8 hands on. */
object PendingImageStore {
    private var path: String? = null

    fun submit(path: String?) {
        this.path = path
    }
}
