/*
 * Builds a UserListFragment with its arguments bundle. An id equal to -1 is not stored, so the
 * fragment reads it back as its own -1 default.
 */
package app.square.user

import android.os.Bundle

object UserListFragmentFactory {

    @JvmStatic
    fun newInstance(type: Int, userId: String, artifactId: Long = -1, materialId: Long = -1): UserListFragment {
        val bundle = Bundle().apply {
            putInt("dataType", type)
            putString("userId", userId)
            if (artifactId != -1L) {
                putLong("artifactId", artifactId)
            }
            if (materialId != -1L) {
                putLong("materialId", materialId)
            }
        }
        return UserListFragment().also {
            it.arguments = bundle
        }
    }
}
