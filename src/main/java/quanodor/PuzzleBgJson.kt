package quanodor

import defPackage.SettingsStore
import org.json.JSONArray

/**
 * The collage's background pictures: the cloud setting "puzzle_bg_list", a JSON array of
 * {"id": ..., "url": ...} store materials. Empty (the picture tab hides) unless it is set.
 */
class PuzzleBgJson private constructor() {

    class Background(val id: String, val url: String)

    val bgList: List<Background> by lazy {
        val list = ArrayList<Background>()
        try {
            val array = JSONArray(SettingsStore.getString("puzzle_bg_list", "[]"))
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                list.add(Background(item.optString("id"), item.optString("url")))
            }
        } catch (e: Exception) {
            list.clear()
        }
        list
    }

    val bgCount: Int
        get() = bgList.size

    companion object {
        private val shared by lazy { PuzzleBgJson() }

        @JvmStatic
        fun getInstance(): PuzzleBgJson = shared
    }
}
