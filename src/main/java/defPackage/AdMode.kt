package defPackage

/**
 * Monetisation mode. BOTH combines interest ads with subscription.
 */
enum class AdMode {
    NONE, //非广告模式
    INTEREST_AD, //推荐广队模式
    SUBSCRIBE, //订阅模式
    BOTH  //广队与订阅
}
