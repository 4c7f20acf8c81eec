/*
 * The base for connectors that send transactions to a POS terminal. Outgoing JSON is signed as "@"
 * plus an MD5 hash plus the JSON, and incoming hashes are checked against the same hash. The hash
 * is MD5 of the data followed by the current key, so updateKey changes every later signature.
 * Subclasses supply sendTransaction and cancelWaitingPosTerminal, and T is the subclass type
 * returned for call chaining.
 */
package com.daltabex.pos.sdk

import java.security.MessageDigest
import java.util.Locale

abstract class PosTerminalConnector<T> @JvmOverloads constructor(
    key: String,
    protected var logger: PosSdkLogger? = null
) {
    protected companion object {
        const val CONNECTION_OK = "OK"
    }

    var key: String = key
        private set

    /**
     * One digest instance is shared by every hash computation.
     */
    private val digest = MessageDigest.getInstance("MD5")

    protected var isCheckSumMsgEnabled: Boolean = true

    // MD5 of the data followed by the key, as upper-case hex.
    private fun computeHash(jsonData: String): String {
        // Reset drops any earlier state so each hash covers only this data and key.
        digest.reset()
        digest.update((jsonData + key).toByteArray())
        val hashBytes = digest.digest()

        val hexString = StringBuilder()
        for (h in hashBytes) {
            // Masking turns a signed byte into 0..255, so -1 gives "ff"; a value such as 0x0A
            // gives "a", which the next line pads to "0a".
            val hex = Integer.toHexString(0xFF and h.toInt())
            if (hex.length == 1) hexString.append('0')
            hexString.append(hex)
        }

        return hexString.toString().uppercase(Locale.US)
    }

    protected fun createSignedMessage(jsonData: String): String {
        // The result is "@", then 32 upper-case hex characters, then the JSON.
        return "@${computeHash(jsonData)}$jsonData"
    }

    protected fun isValidSignature(hash: String, jsonData: String): Boolean {
        // A blank hash or blank data is rejected without hashing.
        return if (hash.isBlank() || jsonData.isBlank()) false else hash == computeHash(jsonData)
    }

    fun setCheckSumEnabled(checkSumEnabled: Boolean): T {
        this.isCheckSumMsgEnabled = checkSumEnabled
        // An unchecked cast, so it returns this only when T is the subclass itself.
        return this as T
    }

    open fun release() {
    }

    abstract fun sendTransaction(data: String, timeout: Long)

    /**
     * In case of the result is not received yet from pos terminal, we can cancel the waiting action if need.
     */
    abstract fun cancelWaitingPosTerminal(): T

    protected fun sleepThread(sleepMs: Long) {
        try {
            // An interruption is swallowed, so the sleep can end early without any signal.
            Thread.sleep(sleepMs)
        } catch (_: InterruptedException) {
        }
    }

    /**
     * Replaces the key used to sign the messages.
     */
    fun updateKey(newKey: String) {
        this.key = newKey
    }
}
