package quanodor

/**
 * The cutout menu providers of the editor screens that are open; a screen registers its provider
 * when it builds the page and unregisters it when it is destroyed.
 */
object CutoutMenuRegistry {
    private val providers = mutableListOf<CutoutMenuProvider>()

    @JvmStatic
    fun register(provider: CutoutMenuProvider) {
        if (provider !in providers) providers.add(provider)
    }

    @JvmStatic
    fun unregister(provider: CutoutMenuProvider?) {
        providers.remove(provider)
    }
}
