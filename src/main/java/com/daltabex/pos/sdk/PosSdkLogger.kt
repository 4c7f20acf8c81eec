package com.daltabex.pos.sdk

/**
 * the helper interface to be used to log the event.
 */
interface PosSdkLogger {
    /**
     * Logs a message.
     *
     * @param message the text to log.
     */
    fun log(message: String)

    /**
     * Logs an error.
     *
     * @param error the error throwable.
     */
    fun log(error: Throwable)
}
