/*
 * Carries an upload error's text in messageText, plus an errorCode that stays 0 unless given.
 */
package quanodor

class UploadException : Exception {

    val messageText: String
    var errorCode = 0
        private set

    constructor(message: String) {
        this.messageText = message
    }

    constructor(errorCode: Int, message: String) : this(message) {
        this.errorCode = errorCode
    }
}
