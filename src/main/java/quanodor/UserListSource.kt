package quanodor

interface UserListSource : BaseContract {
    /**
     * loadMore defaults to null rather than false (the first load), and artifactId and materialId
     * (the liked item, for type 3) default to -1L.
     */
    fun getUserListByType(userId: String, type: Int, loadMore: Boolean? = null, artifactId: Long = -1L, materialId: Long = -1L)
}
