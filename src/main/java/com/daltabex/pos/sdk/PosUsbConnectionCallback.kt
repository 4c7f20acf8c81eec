/*
 * A callback for USB-connected terminals. It adds a notice when a USB device is attached or
 * detached to the four events it inherits from PosTerminalConnectionCallback.
 */
package com.daltabex.pos.sdk

import android.hardware.usb.UsbDevice

/**
 * onUsbAttachedOrDetached is the only new member, and its device argument can be null. The other
 * four only restate the parent's methods, so any implementation must handle all five.
 */
interface PosUsbConnectionCallback : PosTerminalConnectionCallback {

    /**
     * Called when the usb was attached or detached to/from the android phone.
     *
     * @param usbDevice the usb device that was attached or detached
     * @param isAttached true when the usb was attached; otherwise false is mean the usb was detached.
     */
    fun onUsbAttachedOrDetached(usbDevice: UsbDevice?, isAttached: Boolean)

    /**
     * Called when the error was occurred during the process of connecting to pos terminal
     *
     * @param error the thrown error.
     */
    override fun onOperationError(error: Throwable)

    /**
     * Called when the operation could not connect to the pos terminal.
     */
    override fun onOperationTimeOut()

    /**
     * Called when the pos terminal was sent the response and received successfully.
     *
     * @param data the received data from pos terminal.
     */
    override fun onReceivedResponseFromPosTerminal(data: String)

    /**
     * Called when the library is waiting for response result from pos terminal.
     */
    override fun onWaitingResponseFromPosTerminal()
}
