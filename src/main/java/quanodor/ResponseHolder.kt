/*
 * Wraps a response type holding a nullable integer code and banner list.
 */
package quanodor

class ResponseHolder {
    class TypedResponse : BaseRepository.ResponseData {
        var code: Int? = null
        var data: BannerList? = null
    }
}
