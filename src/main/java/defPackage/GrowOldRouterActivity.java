package defPackage;

import com.fennomex.camera.base.BaseActivity;
import android.os.Bundle;

/**
 * The screen of the grow_old deep link (DeepLinkRoutes): opens the camera in grow-old mode
 * (EditActivity with the "grow_old_page" source, whose shot goes to the aging preview) and closes.
 */
public class GrowOldRouterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditActivity.start(this, "grow_old_page", false, false);
        finish();
    }
}
