package defPackage

/** Whether a rewarded video has been watched for the current unlock; reset when the ad fails. */
object RewardStatus {
    var rewarded = false

    fun reset() {
        rewarded = false
    }
}
