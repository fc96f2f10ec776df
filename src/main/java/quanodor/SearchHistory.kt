/*
 * Stores search keywords most-recent-first as one JSON array string in CommunitySharePref. Every
 * call reads or writes the whole array, and no copy is kept in memory. addKeyword reorders and
 * caps the list, while saveKeywords replaces it wholesale.
 */
package quanodor

import org.json.JSONArray

object SearchHistory {
    fun addKeyword(keyword: String) {
        val keywordJson = CommunitySharePref.getInstance().getKeywordsJson()
        val keywords = ArrayList<String>()
        if (!keywordJson.isNullOrEmpty()) {
            val keywordsArray = JSONArray(keywordJson)
            for (i in 0 until keywordsArray.length()) {
                keywords.add(keywordsArray.getString(i))
            }
        }

        // A repeated keyword moves to the front instead of being duplicated. The match is exact
        // and case-sensitive.
        if (keywords.contains(keyword)) {
            keywords.remove(keyword)
        }
        keywords.add(0, keyword)
        // Only one entry is dropped, the oldest. This caps the list at five only if the stored
        // list held at most five before.
        if (keywords.size > 5) {
            keywords.removeAt(keywords.size - 1)
        }
        val keywordsArray = JSONArray(keywords)
        CommunitySharePref.getInstance().setKeywordsJson(keywordsArray.toString())
    }

    /**
     * The list is written as given, with no cap or de-duplication. A null list leaves the stored
     * value untouched.
     */
    fun saveKeywords(list: List<String>?) {
        if (list == null) {
            return
        }
        val keywordsArray = JSONArray(list)
        CommunitySharePref.getInstance().setKeywordsJson(keywordsArray.toString())
    }

    fun getKeywords(): List<String> {
        val keywordJson = CommunitySharePref.getInstance().getKeywordsJson()
        val keywords = ArrayList<String>()
        // A missing or empty stored value yields an empty list.
        if (!keywordJson.isNullOrEmpty()) {
            val keywordsArray = JSONArray(keywordJson)
            for (i in 0 until keywordsArray.length()) {
                keywords.add(keywordsArray.getString(i))
            }
        }
        return keywords
    }
}
