/*
 * Turns a response JSON object into a list, optionally saving it too.
 */
package quanodor

import org.json.JSONException
import org.json.JSONObject

interface JsonParser {
    @Throws(JSONException::class)
    fun parse(jsonObject: JSONObject, saveToDb: Boolean): List<*>
}
