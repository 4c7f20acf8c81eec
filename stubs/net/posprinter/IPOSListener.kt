/*
 * Stand-in for the printer maker's SDK (net.posprinter): connection events. Codes: 1 connected,
 * 2 connection failed, 3 send failed. Called on the main thread.
 */
package net.posprinter

fun interface IPOSListener {
    fun onStatus(code: Int, message: String)
}
