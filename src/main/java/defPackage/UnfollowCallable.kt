/*
 * Runs an unfollow request off the UI thread, then moves followState from 3 to 2 or from 1 to 4
 * and sets extra to -1. If an UploadException occurs, it puts back previousState and returns
 * false; other exceptions are not caught.
 */
package defPackage

import com.fennomex.camera.account.UserInfo
import quanodor.CutUserRepository
import quanodor.UploadException
import java.util.concurrent.Callable

/**
 * Worker for unfollow state change.
 */
internal class UnfollowCallable(private val userInfo: UserInfo, private val previousState: Int) :
    Callable<Boolean> {
    override fun call(): Boolean {
        var result = true
        try {
            CutUserRepository.getOrCreate().unfollowUser(userInfo.userSupa)
            // Any previousState other than 1 or 3 leaves followState as it is.
            if (previousState == 3) {
                userInfo.followState = 2
            } else if (previousState == 1) {
                userInfo.followState = 4
            }
            userInfo.extra = -1
        } catch (e: UploadException) {
            // restore the state shown before the request
            userInfo.followState = previousState
            result = false
        }

        return result
    }
}
