/*
 * Maps numeric placement ids to placement strings and decides whether a placement's request
 * interval has passed. isPlacementDue resolves the string through getPlacementId and checks the
 * remote enable switch in PickAdConfig. It then compares the current time with the timestamp
 * stored in AdRecordPrefs under the id plus the daily-record suffix.
 */
package quanodor;

import android.content.Context;
import android.text.TextUtils;

public class AdPlacement {

    /**
     * Plain switch lookup. Ids with no case, such as 0 or 50, fall through to default and yield
     * the empty string, which isPlacementDue treats as no placement. Ids 62 and 64 map to the same
     * string.
     */
    public static String getPlacementId(int placementId) {
        String ret = "";
        switch (placementId) {
            case 48:
                ret = "QUANODOR2_CutFuctionDown_Inter_VC57";
                break;
            case 54:
                ret = "QUANODOR2_EditFuctionDown_Inter_VC57";
                break;
            case 31:
                ret = "QUANODOR2_HomeTop_NativeBanner_250_VC57";
                break;
            case 38:
                ret = "QUANODOR2_EditTop_NativeBanner_50_VC57";
                break;
            case 36:
                ret = "QUANODOR2_LibraryFeedsTop_NativeBanner_250_VC57";
                break;
            case 37:
                ret = "QUANODOR2_LibraryFeeds_NativeBanner_250_VC57";
                break;
            case 32:
                ret = "QUANODOR2_HomeFeedsTop_Native_VC57";
                break;
            case 33:
                ret = "QUANODOR2_HomeFeeds_Native_VC57";
                break;
            case 39:
                ret = "QUANODOR2_EditFeedsTop_NativeBanner_250_VC57";
                break;
            case 40:
                ret = "QUANODOR2_EditFeeds_NativeBanner_250_VC57";
                break;
            case 41:
                ret = "QUANODOR2_DetailsFeedsTop_NativeBanner_250_VC57";
                break;
            case 42:
                ret = "QUANODOR2_DetailsFeeds_NativeBanner_250_VC57";
                break;
            case 43:
                ret = "QUANODOR2_CollageFeedsTop_NativeBanner_250_VC57";
                break;
            case 44:
                ret = "QUANODOR2_CollageFeeds_NativeBanner_250_VC57";
                break;
            case 34:
                ret = "QUANODOR2_ChallengeFeedsTop_NativeBanner_250_VC57";
                break;
            case 35:
                ret = "QUANODOR2_ChallengeFeeds_NativeBanner_250_VC57";
                break;
            case 60:
                ret = "QUANODOR2_ResultTop_Native_VC92";
                break;
            case 61:
                ret = "QUANODOR2_ResultFeeds_Native_VC92";
                break;
            case 52:
                ret = "QUANODOR2_CollageFuctionDown_Inter_VC57";
                break;
            case 62:
            case 64:
                ret = "QUANODOR2_Result_NativeBanner_50_VC92";
                break;
            case 65:
                ret = "CN_Gallery_Native_Flow_0000";
                break;
            case 66:
                ret = "CN_Clean_Trash_Banner_0001";
                break;
            case 67:
                ret = "CN_Clean_Trash_Interstitial_0002";
                break;
            case 63:
                ret = "QUANODOR2_ResultRemoveDialog_NativeBanner_50_VC88";
                break;
            case 69:
                ret = "QUANODOR2_TemplateFeedsTop_Native_VC110";
                break;
            case 70:
                ret = "QUANODOR2_TemplateFeeds_Native_VC110";
                break;
            case 68:
                ret = "QUANODOR2_TemplateDetails_NativeBanner_250_VC104";
                break;
            default:
                break;
        }
        return ret;
    }

    public static boolean isPlacementDue(Context context, int placementId) {
        String placement = getPlacementId(placementId);
        // Rejects id 0 and any unmapped id before touching config or storage.
        if (placementId == 0 || TextUtils.isEmpty(placement)) {
            return false;
        }
        boolean isDue = false;
        PickAdConfig adConfig = PickAdConfig.getInstance();
        if (!adConfig.isAdEnabled(placementId)) {
            return false;
        }
        long interval = adConfig.getRequestInterval(placementId);
        // The key is the decimal id followed by the suffix, for example 48 plus keyDailyRecord. A
        // missing record reads as 0, so with the default 180-second interval an id that was never
        // recorded is due.
        long dailyRecordKey = AdRecordPrefs.readLong(context, placementId + AdRecordPrefs.keyDailyRecord, 0L);
        // Math.abs counts a record stamped in the future by its distance too. With a 180000 ms
        // interval, a record 200000 ms ahead or behind is due, and one 100000 ms off is not.
        if (Math.abs(System.currentTimeMillis() - dailyRecordKey) >= interval) {
            isDue = true;
        }
        return isDue;
    }
}
