/*
 * Hosts the store screen: it reads the source and uri extras, wires the title bar's back and menu
 * buttons, and places the fragment built by StoreFragmentFactory into the container.
 */
package defPackage

import android.os.Bundle
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.lite.store.R
import com.fennomex.camera.lite.store.fragment.StoreFragmentFactory

class StoreActivity : BaseActivity() {

    private var uri: String? = null
    private var formSource: String? = null

    override fun getLayoutId(): Int
        = R.layout.activity_solid_store

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras are read first because both are passed to the fragment.
        initIntent()
        initTitleBarAndFragment()
    }

    private fun initIntent() {
        formSource = intent.getStringExtra("form_source")
        uri = intent.getStringExtra("extra_uri")
    }

    private fun initTitleBarAndFragment() {
        findViewById<CommonTitleBar>(R.id.title_bar).setBackClickListener { onBackPressed() }
                findViewById<CommonTitleBar>(R.id.title_bar).setMenuClickListener { MenuNavigator.openMenu(this@StoreActivity, "store_page") }
        // A null source is passed as an empty string, while uri may stay null.
        val fragment = StoreFragmentFactory.newInstance(formSource?:"", uri)
        supportFragmentManager.beginTransaction().replace(R.id.fl_store_container, fragment).commit()
    }

}
