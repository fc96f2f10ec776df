package defPackage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.account.UserApi
import com.fennomex.camera.account.UserInfo
import com.ptu.photoeditor.R
import quanodor.ApiCallback

/**
 * A square profile: the signed-in user's own (MyCenterActivity, no arguments) or another user's
 * (UserCenterActivity, ARG_USER_ID), shown by the profile's header UserInfoView (its title bar's
 * back, settings and more buttons, the user, the followers and followings, the follow button and,
 * signed out, the login). The profile is asked from the server's user center; as the AccountView
 * the header follows account changes and the logout. The own profile's tabs switch between the
 * materials and the used templates and creations of this device (TemplateListFragment); the
 * ProfileActionHandler that opens a tapped entry is attached to this page.
 */
class ProfileFragment : Fragment(), AccountView {
    private var userInfoView: UserInfoView? = null
    private val actionHandler = ProfileActionHandler().also { it.attach(this) }

    private val userId: String?
        get() = arguments?.getString(ARG_USER_ID) ?: AccountManager2.getSupaNo()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(if (arguments == null) R.layout.fragment_profile else R.layout.fragment_user_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val header = view.findViewById<UserInfoView>(R.id.user_info_view)
        userInfoView = header
        header.setFromSource(if (arguments == null) "my_profile" else "user_profile")
        header.menuBackClick = { activity?.onBackPressed() }
        header.menuSettingClick = { startActivity(Intent(requireContext(), SettingsActivity::class.java)) }
        view.findViewById<TabLayout>(R.id.profile_tabs)?.let { tabs ->
            for (title in intArrayOf(R.string.profile_tab_materials, R.string.profile_tab_templates, R.string.profile_tab_creations)) {
                tabs.addTab(tabs.newTab().setCustomView(ArtifactTabView(view.context).apply { setTitle(getString(title)) }))
            }
            tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) = showPage(tab.position)
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }
        loadProfile()
    }

    /** Page 0 the user's materials (signed in), 1 the used templates, 2 the creations. */
    private fun showPage(position: Int) {
        val id = userId
        if (position == 0 && id.isNullOrBlank()) return
        val page = if (position == 0) MaterialUgcFragmentFactory.newInstance(actionHandler, true, id)
            else TemplateListFragment(actionHandler, position == 1)
        childFragmentManager.beginTransaction().replace(R.id.profile_materials, page).commit()
    }

    private fun loadProfile() {
        val id = userId
        if (id.isNullOrBlank()) {
            onLogout()
            return
        }
        // The user's materials (MaterialUgcFragment; a tap opens the material's page).
        if (childFragmentManager.findFragmentById(R.id.profile_materials) == null) showPage(0)
        AccountManager2.getUserInfo()?.takeIf { it.userSupa == id }?.let { onAccountChanged(it) }
        UserApi.getInstance().fetchUserCenter(id, object : ApiCallback.Callback2<UserInfo?> {
            override fun onSuccess(result: UserInfo?) {
                if (result != null && isAdded) onAccountChanged(result)
            }
        }, true)
    }

    override fun onAccountChanged(userInfo: UserInfo) {
        userInfoView?.setUserInfo(userInfo)
    }

    override fun onLogout() {
        userInfoView?.setUserInfo(null)
    }

    /** The header's login (request 10110): signed in, the profile is shown. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10110 && resultCode == 1001 && view != null) loadProfile()
    }

    companion object {
        const val ARG_USER_ID = "user_id"
    }
}
