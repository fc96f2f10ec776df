package defPackage

import android.os.Bundle
import com.fennomex.camera.base.BaseActivity

class DeeplinkActivity : BaseActivity() {

    /**
     * Reads the "form_source" extra; when it is absent, "deeplink" is passed as the source
     * instead.
     */
    private val mFromSource: String? by lazy { intent?.getStringExtra("form_source") }

    override fun getLayoutId() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forwards the deep link straight to the subscribe page and closes this one
        SubscribeActivity.launch(this, mFromSource ?: "deeplink",
            guideShowName = "deeplink")
        finish()
    }
}
