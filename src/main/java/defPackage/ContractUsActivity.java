package defPackage;

import android.content.Intent;
import android.os.Bundle;

import com.fennomex.camera.base.BaseActivity;
import com.ptu.photoeditor.R;

/**
 * Contact us (settings, and the contract_us_setting_page deep link): its row opens the feedback
 * page in the in-app browser.
 */
public class ContractUsActivity extends BaseActivity {
    static final String FEEDBACK_URL = "https://wj.qq.com/s2/7596485/4d42/";

    @Override
    public int getLayoutId() {
        return R.layout.activity_contract_us;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_contact_feedback).setOnClickListener(v -> {
            Intent intent = new Intent(this, H5BrowserActivity.class);
            intent.putExtra("extra_title", getString(R.string.feedback));
            intent.putExtra("extra_url", FEEDBACK_URL);
            startActivity(intent);
        });
    }
}
