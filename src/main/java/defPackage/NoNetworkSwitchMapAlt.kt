/*
 * Ordinal-indexed ResultCode table built on first use; any code other than no-network and
 * null-data reads 0.
 */
package defPackage

import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

// Maps ResultCode ordinals to branch indexes.
object NoNetworkSwitchMapAlt {

    @JvmField
    val resultCodeSwitchMap = IntArray(ResultCode.values().size)

    init {
        resultCodeSwitchMap[ResultCode.CODE_NO_NETWORK.ordinal] = 1
        resultCodeSwitchMap[ResultCode.CODE_DATA_NULL.ordinal] = 2
    }

}
