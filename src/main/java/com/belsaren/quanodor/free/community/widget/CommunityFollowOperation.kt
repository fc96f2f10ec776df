/*
 * An Operation that counts as done when the account is signed in and the user is the current one
 * or has follow state 1 or 3. Otherwise perform sends the caller to a login dialog or to
 * FollowUnlockDialog. It parcels as a presence int followed by the user. Equality and hash go by
 * the user alone.
 */
package com.belsaren.quanodor.free.community.widget

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.FragmentActivity

import com.belsaren.quanodor.free.community.bean.CommunityUserInfo
import com.belsaren.quanodor.gallery.listener.Operation
import com.fennomex.camera.account.AccountManager2

import defPackage.LoginDialogActivity

import quanodor.FollowUnlockDialog

class CommunityFollowOperation(private val user: CommunityUserInfo?) : Parcelable, Operation {

    override fun isCompleted(): Boolean {
        if (!AccountManager2.isLoggedIn()) {
            return false
        }
        // A null user counts as complete once the account is signed in.
        return user?.let {
            it.isCurrentUser() || it.getFollowState() == 1 || it.getFollowState() == 3
        } ?: true
    }

    override fun perform(activity: FragmentActivity, fromSource: String?, position: String?, event: String?) {
        if (!AccountManager2.isLoggedIn()) {
            // Only opens login and returns, so the follow dialog needs a later call after signing
            // in.
            LoginDialogActivity.startWithType(activity, 20001, fromSource, "download")
            return
        }

        // With no user, nothing is shown.
        user?.let {
            FollowUnlockDialog(it, position, event).showDialog(activity)
        }
    }

    /**
     * The 1/0 flag precedes the user so that createFromParcel can tell whether user data follows.
     */
    override fun writeToParcel(parcel: Parcel, flag: Int) {
        if (user != null) {
            parcel.writeInt(1)
            user.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is CommunityFollowOperation -> false
            user != other.user -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        return user?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "CommunityFollowOperation(user=$user)"
    }

    class OperationCreator : Parcelable.Creator<CommunityFollowOperation> {
        override fun createFromParcel(parcel: Parcel): CommunityFollowOperation {
            return CommunityFollowOperation(
                when {
                    parcel.readInt() != 0 -> {
                        CommunityUserInfo.CREATOR.createFromParcel(parcel)
                    }
                    else -> {
                        null
                    }
                })
        }

        override fun newArray(size: Int): Array<CommunityFollowOperation?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR = OperationCreator()
    }
}
