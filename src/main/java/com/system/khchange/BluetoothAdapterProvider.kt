/*
 * Supplies the default Bluetooth adapter, or null, as a function object.
 */
package com.system.khchange

import android.bluetooth.BluetoothAdapter

import kotlin.jvm.functions.Function0

internal object BluetoothAdapterProvider : Function0<BluetoothAdapter?> {
    override fun invoke(): BluetoothAdapter? {
        return BluetoothAdapter.getDefaultAdapter()
    }
}
