/*
 * Walks a classify tree three levels deep from the "data" array, saving every node with its
 * parent's id when save is set. It returns only the third-level nodes, each as a SolidCategoryInfo
 * with an empty child list.
 */
package quanodor

import android.content.Context
import org.json.JSONObject

class ClassifyTreeParser(
    private val context: Context
) : JsonParser {

    private val parser = TopicListParser(context)

    override fun parse(jsonObject: JSONObject, save: Boolean): List<SolidCategoryInfo> {

        val array = jsonObject.optJSONArray("data")
        val categoryList = ArrayList<SolidCategoryInfo>()
        if (array != null) {
            val size = array.length()
            for (i in 0 until size) {
                val item = array.get(i) as JSONObject
                val id = item.optInt("classifyId")
                val name = item.optString("classifyName")
                val arr = item.optJSONArray("list")
                if (save) {
                    // Top-level nodes are saved with parent 0, and each lower node is saved with
                    // the id of the node it sits under, in the order visited.
                    StoreDataWriter.saveClassify(context, id, name, 0)
                }
                if (arr != null && arr.length() > 0) {
                    val sz1 = arr.length()
                    for (i1 in 0 until sz1) {
                        val item1 = arr.get(i1) as JSONObject
                        val id1 = item1.optInt("classifyId")
                        val name1 = item1.optString("classifyName")
                        val ary2 = item1.optJSONArray("list")
                        if (save) {
                            StoreDataWriter.saveClassify(context, id1, name1, id)
                        }
                        if (ary2 != null && ary2.length() > 0) {
                            val sz2 = ary2.length()
                            for (i2 in 0 until sz2) {
                                val item2 = ary2.get(i2) as JSONObject
                                val id2 = item2.optInt("classifyId")
                                val name2 = item2.optString("classifyName")
                                if (save) {
                                    StoreDataWriter.saveClassify(context, id2, name2, id1)
                                }
                                // Example: top 1 holding 10, which holds 100 and 101, saves (1,0),
                                // (10,1), (100,10) and (101,10) and returns entries for 100 and
                                // 101 only. A missing classifyId reads as 0.
                                categoryList.add(SolidCategoryInfo(id2, name2, ArrayList()))
                            }
                        }
                    }
                }
            }
        }
        return categoryList
    }

}
