/*
 * Stand-in for the printer maker's SDK (net.posprinter), which no registry serves: entry point that
 * creates printer connections. 1 is a USB connection, 2 a Bluetooth one.
 */
package net.posprinter

import android.content.Context

object POSConnect {
    internal var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun createDevice(type: Int): IDeviceConnection =
        if (type == 1) UsbConnection(context!!) else BluetoothConnection()
}
