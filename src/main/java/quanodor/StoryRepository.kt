/*
 * Gives access to stored stories through the DAO of StoryDatabase and fetches story templates over
 * the network. Each DAO call looks up the database anew through getStoryDao. The network call
 * builds its URL with buildUrl, posts a JSON body through UploadClient and turns the reply into a
 * PagedResult with parseStoryListResponse.
 */
package quanodor

import android.content.Context
import com.ellevan.bean.Story
import com.ellevan.model.db.StoryDatabase
import org.json.JSONObject

object StoryRepository {

    fun getAllStories(): List<Story> = getStoryDao().getAll()
    
    fun saveStory(story: Story): Long = getStoryDao().insert(story)
    
    fun deleteStories(list: List<Story>) = getStoryDao().delete(list)

    //网络请求故事模板列表
    @Throws(UploadException::class)
    fun requestStoryTemplates(
        templateClassifyId: Long,
        nextFrom: Long = 0,
        pageSize: Int = 20
    ): PagedResult<Story> = UploadClient.postJson(
        buildUrl("cut/v3/story/template/list"),
        { json ->
            json.put("classifyId", templateClassifyId)
            json.put("num", pageSize)
            // With the defaults, a call with only the classify id asks for 20 templates starting
            // from 0.
            json.put("startFrom", nextFrom)
        },
        ::parseStoryListResponse
    )

    //网络请求解析数据
    private fun parseStoryListResponse(json: Any?): PagedResult<Story>? {
        val result = PagedResult<Story>()
        // Any reply that is not a JSONObject yields a PagedResult with only its default values.
        if (json is JSONObject) {
            val templateArray = json.optJSONArray("templateList")
            val templateList = mutableListOf<Story>()
            //解析
            templateArray?.let {
                for (i in 0 until it.length()) {
                    // getJSONObject throws if an element is not an object, so one bad entry fails
                    // the whole parse.
                    val templateJson = it.getJSONObject(i)
                    val template = Story(templateJson)
                    templateList.add(template)
                }
            }
            result.items = templateList
            result.pageIndex = json.optInt("total")
            // Unlike the opt calls around it, getLong throws when nextFrom is missing or not
            // numeric.
            result.total = json.getLong("nextFrom")
            // finished is true only when isEnd equals 1.
            result.finished = json.optInt("isEnd") == 1
        }
        return result
    }

    private fun buildUrl(path: String): String {
        //若url后面没有/，则要加所带参数前面就添加
        val baseUrl = ApiConfig.getBaseUrl()
        // A slash is added only when the base lacks one, so both forms give exactly one separator
        // before the path.
        val symbol = if (baseUrl.endsWith("/")) "" else "/"
        return "$baseUrl$symbol$path"
    }

    private fun getStoryDao() = StoryDatabase.getDatabase(AppContext.getContext()).storyDao()

    private val storySp by lazy {
        AppContext.getContext().getSharedPreferences("story_share_pref", Context.MODE_PRIVATE)
    }


}
