package defPackage

interface ItemStateListener {
    /**
     * Carries a type's new selection state and whether that type may be selected at all.
     */
    fun onItemStateChanged(type: Long, isSelected: Boolean, canBeSelected: Boolean) {}

    fun onReset() {}

    fun onRefresh() {}

    /** A material card's like state (MaterialCardPresenter), and the loading shown while one is deleted. */
    fun updateLikeState(mediaId: Long, liked: Boolean, isFromOuter: Boolean)

    fun showDeleteLoading()

    fun hideDeleteLoading()
}
