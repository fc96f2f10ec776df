/*
 * Lookup table by ResultCode ordinal, filled on first use; only the no-network and null-data codes
 * get nonzero entries.
 */
package defPackage

import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

// Maps ResultCode ordinals to branch indexes.
object NoNetworkSwitchMap {

    @JvmField
    val resultCodeSwitchMap = IntArray(ResultCode.values().size)

    init {
        resultCodeSwitchMap[ResultCode.CODE_NO_NETWORK.ordinal] = 1
        resultCodeSwitchMap[ResultCode.CODE_DATA_NULL.ordinal] = 2
    }

}
