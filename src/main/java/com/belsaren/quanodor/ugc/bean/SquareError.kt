/*
 * Holds an error code and message; toString shows them only in debug mode, and otherwise gives the
 * default object string.
 */
package com.belsaren.quanodor.ugc.bean

class SquareError(private var errCode: Int, private var errMsg: String?) {
    private var debugMode = false

    override fun toString(): String {
        return if (debugMode) {
            "SquareError{errCode=$errCode, errMsg='$errMsg', hashCode='${super.toString()}'}"
        } else {
            super.toString()
        }
    }

    fun getErrCode() = errCode
}
