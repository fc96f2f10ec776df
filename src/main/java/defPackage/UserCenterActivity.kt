package defPackage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fennomex.camera.base.BaseActivity
import com.ptu.photoeditor.R

/**
 * Another user's square profile (SquareModuleInit.openUserProfile; deep link user_center): the
 * ProfileFragment for the user id of start(), or of the link's "id" parameter; without one it closes.
 */
class UserCenterActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_my_center

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userId = intent.getStringExtra(EXTRA_USER_ID) ?: intent.data?.getQueryParameter("id")
        // A link that names no user has no profile to show.
        if (userId.isNullOrBlank()) {
            finish()
            return
        }
        if (savedInstanceState == null) {
            val fragment = ProfileFragment()
            fragment.arguments = Bundle().apply { putString(ProfileFragment.ARG_USER_ID, userId) }
            supportFragmentManager.beginTransaction().replace(R.id.content_container, fragment).commit()
        }
    }

    companion object {
        private const val EXTRA_USER_ID = "extra_user_id"

        @JvmStatic
        fun start(context: Context, userId: String?, formSource: String?) {
            val intent = Intent(context, UserCenterActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(EXTRA_USER_ID, userId)
            intent.putExtra("form_source", formSource)
            context.startActivity(intent)
        }
    }
}
