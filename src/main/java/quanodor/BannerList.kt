/*
 * Serializable page of banners, with the total count kept private.
 */
package quanodor

import java.io.Serializable

class BannerList(val bannerList: List<BannerInfo>?, private val totalCount: Int) : Serializable
