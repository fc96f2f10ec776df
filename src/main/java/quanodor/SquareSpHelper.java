/*
 * Persists flags, counters and timestamps for the square feature in a private SharedPreferences
 * file named "pref_square". A single instance is created lazily on the first getInstance call,
 * which needs AppContext.getContext() to be ready by then. Each getter returns 0, 0L or false when
 * its key is unset. Each setter writes through apply, so the value is visible in memory at once
 * while the disk write happens in the background.
 */
package quanodor;

import android.content.Context;
import android.content.SharedPreferences;

public class SquareSpHelper {

    private static final String SP_MISSION_DATA_TIME = "sp_key_mission_data_time";
    private static final String SP_ARTIFACT_DATA_TIME = "sp_key_artifact_data_time";
    private static final String SP_SERVER_TIME = "sp_key_server_time";
    private static final String SP_M_U_W_V_G_T = "sp_key_m_u_w_v_g_t";
    private static final String SP_U_B_W_V_G = "sp_key_u_b_w_v_g";
    private static final String SP_L_H_A_Q_I_E = "sp_key_l_h_a_q_i_e";

    private static final String SP_H_G_U_LO = "sp_key_h_g_u_lo";
    private static final String SP_G_U_WITH_PROFILE_PREFIX = "sp_key_g_uw_prf_";
    private static final String SP_L_M_M_ID = "sp_key_l_m_m_id";
    private static final String SP_L_H_A_Q_F_N = "sp_key_l_h_a_q_f_n";
    private static final String SP_REUSE_GUIDE_SHOW = "sp_key_reuse_guide_show";

    private SharedPreferences prefs = null;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile SquareSpHelper instance;

    private SquareSpHelper() {
        prefs = AppContext.getContext().getSharedPreferences(
                "pref_square", Context.MODE_PRIVATE);

    }

    public static SquareSpHelper getInstance() {
        if (instance == null) {
            synchronized (SquareSpHelper.class) {
                if (instance == null) {
                    instance = new SquareSpHelper();
                }
            }
        }

        return instance;
    }

    public long getMissionDataTime() {
        return prefs.getLong(SP_MISSION_DATA_TIME, 0L);
    }

    public void setMissionDataTime(long time) {
        prefs.edit().putLong(SP_MISSION_DATA_TIME, time).apply();
    }

    public long getArtifactDataTime() {
        return prefs.getLong(SP_ARTIFACT_DATA_TIME, 0L);
    }

    public void setArtifactDataTime(long time) {
        prefs.edit().putLong(SP_ARTIFACT_DATA_TIME, time).apply();
    }

    //服务器时间
    public long getServerTime() {
        return prefs.getLong(SP_SERVER_TIME, 0L);
    }

    public void setServerTime(long time) {
        prefs.edit().putLong(SP_SERVER_TIME, time).apply();
    }

    public void setMmId(long time) {
        prefs.edit().putLong(SP_L_M_M_ID, time).apply();
    }

    public long getLhaqValue() {
        return prefs.getLong(SP_L_H_A_Q_F_N, 0L);
    }

    public void setLhaqValue(long value) {
        prefs.edit().putLong(SP_L_H_A_Q_F_N, value).apply();
    }

    /**
     * Stored as an int 1/0 rather than a boolean; if a boolean were ever written under this key,
     * getInt would throw ClassCastException.
     */
    public boolean isLhaqEnabled() {
        return 1 == prefs.getInt(SP_L_H_A_Q_I_E, 0);
    }

    public void setLhaqEnabled(boolean enable) {
        prefs.edit().putInt(SP_L_H_A_Q_I_E, enable ? 1 : 0).apply();
    }

    public void setGuideLoaded() {
        prefs.edit().putBoolean(SP_H_G_U_LO, true).apply();
    }

    public boolean isGuideLoaded() {
        return prefs.getBoolean(SP_H_G_U_LO, false);
    }

    /**
     * Ids of zero or below are ignored. The key is the prefix plus the encoded decimal id, so each
     * user gets its own flag.
     */
    public void markGuideUploadedFor(long userId) {
        if (userId <= 0) {
            return;
        }
        String key = SP_G_U_WITH_PROFILE_PREFIX + ByteEncoder.encode(String.valueOf(userId).getBytes());
        prefs.edit().putBoolean(key, true).apply();
    }

    /**
     * Checks only that the key exists, not its value. Negative ids report true. An id of 0 is
     * looked up, but markGuideUploadedFor never writes it, so it reads false.
     */
    public boolean isGuideUploadedFor(long userId) {
        if (userId < 0) {
            return true;
        }

        String key = SP_G_U_WITH_PROFILE_PREFIX + ByteEncoder.encode(String.valueOf(userId).getBytes());
        return prefs.contains(key);
    }


    public void setReuseGuideShown(boolean isShow){
        prefs.edit().putBoolean(SP_REUSE_GUIDE_SHOW,isShow).apply();
    }

    public boolean isReuseGuideShown(){
        return prefs.getBoolean(SP_REUSE_GUIDE_SHOW,false);
    }



    public int getUploadGuideCount() {
        return prefs.getInt(SP_M_U_W_V_G_T, 0);
    }

    /**
     * Overwrites the stored count; any incrementing is up to the caller reading
     * getUploadGuideCount first.
     */
    public void setUploadGuideCount(int count) {
        prefs.edit().putInt(SP_M_U_W_V_G_T, count).apply();
    }

    public boolean isUploadBubbleWatched() {
        return prefs.getBoolean(SP_U_B_W_V_G, false);
    }

    public void setUploadBubbleWatched() {
        prefs.edit().putBoolean(SP_U_B_W_V_G, true).apply();
    }

}
