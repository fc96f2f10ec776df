/*
 * Holds the placement strings for feed slots as constants, each resolved once through
 * AdPlacement.getPlacementId when the class is initialized.
 */
package quanodor;

/**
 * 广告位置key
 */

public class AdPlacementKeys {

    /**
     * Each pair uses consecutive ids, for example 36 for the top slot and 37 for the rest of the
     * feed. Every id used here has a case in AdPlacement, so none of these constants is empty.
     */
    public static final String libraryFeedsTopKey = AdPlacement.getPlacementId(36);
    public static final String libraryFeedsKey = AdPlacement.getPlacementId(37);

    public static final String homeFeedsTopKey = AdPlacement.getPlacementId(32);
    public static final String homeFeedsKey = AdPlacement.getPlacementId(33);

    public static final String templateFeedsTopKey = AdPlacement.getPlacementId(69);
    public static final String templateFeedsKey = AdPlacement.getPlacementId(70);

    public static final String editFeedsTopKey = AdPlacement.getPlacementId(39);
    public static final String editFeedsKey = AdPlacement.getPlacementId(40);

    // 与 editFeedsTopKey / editFeedsKey 相同的广告位
    public static final String editFeedsTopKeyAlias = AdPlacement.getPlacementId(39);
    /**
     * Built from the same ids, these aliases equal editFeedsTopKey and editFeedsKey by value, so
     * string comparisons match under either name.
     */
    public static final String editFeedsKeyAlias = AdPlacement.getPlacementId(40);

    public static final String detailsFeedsTopKey = AdPlacement.getPlacementId(41);
    public static final String detailsFeedsKey = AdPlacement.getPlacementId(42);

    public static final String collageFeedsTopKey = AdPlacement.getPlacementId(43);
    public static final String collageFeedsKey = AdPlacement.getPlacementId(44);

    public static final String challengeFeedsTopKey = AdPlacement.getPlacementId(34);
    public static final String challengeFeedsKey = AdPlacement.getPlacementId(35);

    public static final String resultTopKey = AdPlacement.getPlacementId(60);
    public static final String resultFeedsKey = AdPlacement.getPlacementId(61);

}
