/*
 * Runs a follow request off the UI thread, then moves the user's followState from 2 to 3 or from 4
 * to 1 and sets extra to 1. If an UploadException occurs, it puts back previousState and returns
 * false; other exceptions are not caught and reach the caller.
 */
package defPackage

import com.fennomex.camera.account.UserInfo
import quanodor.CutUserRepository
import quanodor.UploadException
import java.util.concurrent.Callable

/**
 * Worker for follow state change.
 */
internal class FollowCallable(private val userInfo: UserInfo, private val previousState: Int) :
    Callable<Boolean> {
    override fun call(): Boolean {
        var result = true
        try {
            CutUserRepository.getOrCreate().followUser(userInfo.userSupa)
            // Any previousState other than 2 or 4 leaves followState as it is.
            if (previousState == 2) {
                userInfo.followState = 3
            } else if (previousState == 4) {
                userInfo.followState = 1
            }
            userInfo.extra = 1
        } catch (e: UploadException) {
            // restore the state shown before the request
            userInfo.followState = previousState
            result = false
        }

        return result
    }
}
