package defPackage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.account.UserApi
import com.fennomex.camera.account.UserInfo
import com.ptu.photoeditor.R
import quanodor.ApiCallback

/**
 * A square profile: the signed-in user's own (MyCenterActivity, no arguments) or another user's
 * (UserCenterActivity, ARG_USER_ID). The profile is asked from the server's user center; the own
 * one, when nobody is signed in, offers the login instead.
 */
class ProfileFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val userId = arguments?.getString(ARG_USER_ID) ?: AccountManager2.getSupaNo()
        val login = view.findViewById<View>(R.id.btn_profile_login)
        if (userId.isNullOrBlank()) {
            login.visibility = View.VISIBLE
            login.setOnClickListener { activity?.let { LoginDialogActivity.start(it, 10110, "my_profile") } }
            return
        }
        // The user's materials (MaterialUgcFragment; a tap opens the material's page).
        if (childFragmentManager.findFragmentById(R.id.profile_materials) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.profile_materials, MaterialUgcFragmentFactory.newInstance(ProfileActionHandler(), true, userId)).commit()
        }
        AccountManager2.getUserInfo()?.takeIf { it.userSupa == userId }?.let { show(it) }
        UserApi.getInstance().fetchUserCenter(userId, object : ApiCallback.Callback2<UserInfo?> {
            override fun onSuccess(result: UserInfo?) {
                if (result != null && isAdded) show(result)
            }
        }, true)
    }

    private fun show(user: UserInfo) {
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_profile_name).text = user.userName
        root.findViewById<TextView>(R.id.tv_profile_follows).text =
            getString(R.string.p11_profile_follows, user.followers, user.following)
    }

    companion object {
        const val ARG_USER_ID = "user_id"
    }
}
