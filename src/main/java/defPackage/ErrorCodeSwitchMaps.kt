/*
 * Holds two lookup tables indexed by ResultCode ordinal, filled once when the object is first
 * used; callers read a code's entry to pick a branch. Both tables hold the same values for the
 * same eight codes.
 */
package defPackage

import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

// Maps ResultCode ordinals to branch indexes.
object ErrorCodeSwitchMaps {

    @JvmField
    val resultCodeSwitchMap = IntArray(ResultCode.values().size)

    @JvmField
    val resultCodeSwitchMapAlt: IntArray

    init {
        resultCodeSwitchMap[ResultCode.CODE_NO_NETWORK.ordinal] = 1
        resultCodeSwitchMap[ResultCode.CODE_REQUEST_ERROR.ordinal] = 2
        resultCodeSwitchMap[ResultCode.CODE_UN_KNOW.ordinal] = 3
        resultCodeSwitchMap[ResultCode.CODE_RESPONSE_NOT_OK.ordinal] = 4
        resultCodeSwitchMap[ResultCode.CODE_PAGE_SIZE_ERROR.ordinal] = 5
        resultCodeSwitchMap[ResultCode.CODE_RESPONSE_SERVICE_ERROR.ordinal] = 6
        resultCodeSwitchMap[ResultCode.CODE_DATA_NULL.ordinal] = 7
        resultCodeSwitchMap[ResultCode.CODE_SUCCESS.ordinal] = 8
        // Allocated here rather than at its declaration, so this line must come before the entries
        // below are written.
        resultCodeSwitchMapAlt = IntArray(ResultCode.values().size)
        resultCodeSwitchMapAlt[ResultCode.CODE_NO_NETWORK.ordinal] = 1
        resultCodeSwitchMapAlt[ResultCode.CODE_REQUEST_ERROR.ordinal] = 2
        resultCodeSwitchMapAlt[ResultCode.CODE_UN_KNOW.ordinal] = 3
        resultCodeSwitchMapAlt[ResultCode.CODE_RESPONSE_NOT_OK.ordinal] = 4
        resultCodeSwitchMapAlt[ResultCode.CODE_PAGE_SIZE_ERROR.ordinal] = 5
        resultCodeSwitchMapAlt[ResultCode.CODE_RESPONSE_SERVICE_ERROR.ordinal] = 6
        resultCodeSwitchMapAlt[ResultCode.CODE_DATA_NULL.ordinal] = 7
        resultCodeSwitchMapAlt[ResultCode.CODE_SUCCESS.ordinal] = 8
    }
}
