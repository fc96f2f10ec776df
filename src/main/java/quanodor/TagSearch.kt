/*
 * Holds the response code and parsed tags from a tag request.
 */
package quanodor

import com.l.camera.lite.business.tag.TagBean

class TagSearch {
    /**
     * 搜索结果
     */
    class TagSearchResult : BaseRepository.ResponseData {
        var code: Int? = null
        var tags: List<TagBean>? = null
    }
}
