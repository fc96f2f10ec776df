package quanodor

interface UserListSource : BaseContract {
    /**
     * needCache defaults to null rather than false, and begin and end default to -1L.
     */
    fun getUserListByType(type: String?, postId: Int, needCache: Boolean? = null, begin: Long = -1L, end: Long = -1L)
}
