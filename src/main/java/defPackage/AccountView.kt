/*
 * Callbacks a view receives when the signed-in account changes or ends.
 */
package defPackage

import com.fennomex.camera.account.UserInfo
import quanodor.BaseView

interface AccountView : BaseView {

    fun onAccountChanged(userInfo: UserInfo)

    fun onLogout()

}
