/*
 * An exception that pairs a numeric error code from its companion constants with an optional
 * message and cause. It overrides message and cause so they always return the values given to the
 * constructor, and toString joins all three into one line.
 */
package com.daltabex.pos.sdk

class PosConnectorException(
    val errorCode: Int,
    private val errorMessage: String?,
    private val errorCause: Throwable? = null,
) : Exception(errorMessage, errorCause) {

    companion object {
        const val OPEN_SERIAL_PORT_ERROR = 1
        const val CLOSE_SERIAL_PORT_ERROR = 2
        const val READ_SERIAL_PORT_ERROR = 3
        const val WRITE_SERIAL_PORT_ERROR = 4

        const val OPEN_SOCKET_ERROR = 5
        const val CLOSE_SOCKET_ERROR = 6
        const val READ_SOCKET_ERROR = 8
        const val WRITE_SOCKET_ERROR = 7

        const val INVALID_IP_ADDRESS = 9
        const val INVALID_HASH = 10
        const val USB_OTG_NOT_SUPPORT = 11
        const val NO_USB_DEVICE_FOUND = 12
        const val USB_NO_PERMISSION = 13

        const val UNKNOWN_ERROR = 1000
    }

    override val cause: Throwable?
        get() = errorCause

    override val message: String?
        get() = this.errorMessage

    /**
     * Pieces are added only when present; code 5, message "refused" and a cause give "Error code:
     * 5. refused Error: " followed by the cause's own toString.
     */
    override fun toString(): String {
        var msg = "Error code: $errorCode."
        if (!message.isNullOrBlank()) {
            msg += " $message"
        }
        if (cause != null) {
            msg += " Error: $cause"
        }
        return msg
    }
}
