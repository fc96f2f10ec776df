package defPackage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.fennomex.camera.base.BaseActivity;
import com.ptu.photoeditor.R;

/**
 * The permissions page of the settings: its row opens the system page of this app, where the
 * user grants or withdraws the app's permissions.
 */
public class AuthorizationSettingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_authorization_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_system_permissions).setOnClickListener(v -> startActivity(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null))));
    }
}
