package com.fennomex.camera.lite.store.kotlin.constant

/**
 * Callers compare value, not ordinal; the values are not contiguous, for example 5 follows 3.
 */
enum class ResultCode(val value:Int) {
    // success
    CODE_SUCCESS(1),
    // has no network
    CODE_NO_NETWORK(2),
    // unknow exception
    CODE_UN_KNOW(3),
    // is no ok
    CODE_RESPONSE_NOT_OK(5),
    // service response error
    CODE_RESPONSE_SERVICE_ERROR(6),
    // request error
    CODE_REQUEST_ERROR(44005),
    CODE_PAGE_SIZE_ERROR(-1000),
    // response has no data
    CODE_DATA_NULL(0);
}
