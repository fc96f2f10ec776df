// Stand-in for the ad SDK's placeholder ad (see the ads stand-in in README): an ad slot with no
// network ad behind it, shown until a real ad arrives.
package quanodor

class PlaceholderAd(data: Any?) : NativeAdData(null, data)
