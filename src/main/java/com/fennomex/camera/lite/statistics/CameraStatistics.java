/*
 * Fills an outgoing analytics bundle with device and account fields in its override of the base
 * class's a(Bundle). Most groups are gated: FeatureGate checks a separate RemoteConfig value for
 * the AI cutout flags, the account flag and the permission flags. The external SD flag is added
 * only when an external card path is known. The android.permission.CAMERA_b key comes from
 * premiumFlag, set by callers on the one shared INSTANCE.
 */
package com.fennomex.camera.lite.statistics;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belsaren.quanodor.free.CameraApp;
import com.fennomex.camera.account.AccountManager2;
import com.fennomex.camera.account.UserInfo;
import com.fennomex.camera.lite.utils.AppPaths;
import com.fennomex.camera.lite.utils.SettingsManager;

import quanodor.AccountUtils;
import quanodor.AdFreeChecker;
import quanodor.FeatureGate;
import quanodor.FeatureSwitch;
import quanodor.RemoteConfig;

public class CameraStatistics extends org.alex.analytics.a.b {
    /**
     * The only instance, since the constructor is private.
     */
    public static final CameraStatistics INSTANCE = new CameraStatistics();

    private CameraStatistics() {
    }

    /**
     * Starts true; collectPermissions writes it as android.permission.CAMERA_b, while the real
     * camera grant goes to android.permission.CAMERA.real_b.
     */
    private boolean premiumFlag = true;

    public void setPremiumFlag(boolean premiumFlag) {
        this.premiumFlag = premiumFlag;
    }

    @Override
    public void a(Bundle bundle) {
        Context context = CameraApp.getGlobalContext();
        // Each gate reads its own RemoteConfig value, so the AI cutout, account and permission
        // groups can be present or absent independently of one another.
        if (FeatureGate.isEnabled(context, RemoteConfig.getAiCutoutStatsPercent())) {
            bundle.putBoolean("ai_cutout_b", FeatureSwitch.getBoolean("agree_face_api_key", false));
            bundle.putBoolean("use_ai_cutout_b", FeatureSwitch.getBoolean("key_open_use_face_api", false));
        }
        collectProxy(CameraApp.getGlobalContext(), bundle);
        collectPermissions(CameraApp.getGlobalContext(), bundle);
        if (FeatureGate.isEnabled(context, RemoteConfig.getAccountStatsPercent())) {
            bundle.putBoolean("account_active_b", AccountUtils.isAccountActive(CameraApp.getGlobalContext()));
        }

        // premium_state_s is "sub" when ad-free, else "verified" when a user info exists with
        // getHasIdentify true; otherwise the key is left out.
        if (AdFreeChecker.INSTANCE.isAdFree()) {
            bundle.putString("premium_state_s", "sub");
        } else {
            UserInfo userInfo = AccountManager2.INSTANCE.getUserInfo();
            if (userInfo != null && userInfo.getHasIdentify()) {
                bundle.putString("premium_state_s", "verified");
            }
        }

        // TextUtils.isEmpty is true for null too, so no path means no external_sd_card_b key.
        if (!TextUtils.isEmpty(AppPaths.externalSdCardPath)) {
            bundle.putBoolean("external_sd_card_b", SettingsManager.getInstance().isExternalSdCardEnabled());
        }

        org.lib.alexcommonproxy.a.a(bundle);
    }

    private void collectPermissions(Context context, Bundle bundle) {
        // With the gate off, none of the six permission keys is written.
        if (!FeatureGate.isEnabled(context, RemoteConfig.getPermissionStatsPercent())) {
            return;
        }

        bundle.putBoolean("android.permission.CAMERA_b", premiumFlag);
        org.hercules.prm.b permissionManager = org.hercules.prm.b.a(context);
        // Each key is true only when the status equals FLAG_PERMISSIOIN_ACCEPT; any other status
        // gives false.
        org.hercules.prm.a status = permissionManager.a(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bundle.putBoolean("android.permission.WRITE_EXTERNAL_STORAGE_b", org.hercules.prm.a.FLAG_PERMISSIOIN_ACCEPT == status);
        status = permissionManager.a(Manifest.permission.READ_EXTERNAL_STORAGE);
        bundle.putBoolean("android.permission.READ_EXTERNAL_STORAGE_b", org.hercules.prm.a.FLAG_PERMISSIOIN_ACCEPT == status);
        status = permissionManager.a(Manifest.permission.CAMERA);
        bundle.putBoolean("android.permission.CAMERA.real_b", org.hercules.prm.a.FLAG_PERMISSIOIN_ACCEPT == status);
        status = permissionManager.a(Manifest.permission.READ_PHONE_STATE);
        bundle.putBoolean("android.permission.READ_PHONE_STATE_b", org.hercules.prm.a.FLAG_PERMISSIOIN_ACCEPT == status);
        status = permissionManager.a(Manifest.permission.ACCESS_COARSE_LOCATION);
        bundle.putBoolean("android.permission.ACCESS_COARSE_LOCATION_b", org.hercules.prm.a.FLAG_PERMISSIOIN_ACCEPT == status);
    }

    private void collectProxy(Context context, Bundle bundle) {
        org.lib.alexcommonproxy.a.a(bundle);
    }
}
