/*
 * Maps a material type to grid layout values. Type 900000 gets 4 columns and spacing 0.207; any
 * other type, including null, gets 3 columns and 0.283.
 */
package quanodor

object StoreSizeHelper {
    @JvmStatic
    fun getColumnCount(materialType: Int?): Int {

        return when (materialType) {
            900000 -> {
                4
            }
            else -> {
                3
            }
        }
    }

    @JvmStatic
    fun getItemSpacing(materialType: Int?): Float {
        return when (materialType) {
            900000 -> {
                0.207f
            }
            else -> {
                0.283f
            }
        }
    }
}
