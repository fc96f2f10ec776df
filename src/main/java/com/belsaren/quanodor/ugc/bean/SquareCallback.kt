/*
 * Declares setters for success, message and error code, plus an inherited timestamp getter.
 */
package com.belsaren.quanodor.ugc.bean

interface SquareCallback : Timestamped {
    fun setSuccess(isSuccess: Boolean)
    fun setMessage(msg: String?)
    fun setError(errCode: Int, errMsg: String?)
    fun setErrCode(errCode: Int)
}
