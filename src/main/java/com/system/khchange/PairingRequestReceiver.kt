/*
 * Answers Bluetooth pairing requests for known printers by entering a fixed PIN. It then aborts
 * the broadcast, so other receivers and the user never see the request.
 */
package com.system.khchange

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import java.util.Collections

class PairingRequestReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        if (intent != null && action == BluetoothDevice.ACTION_PAIRING_REQUEST) {
            try {
                // A missing device, or an address not in printerAddresses, leaves the request
                // untouched. An empty set therefore auto-pairs nothing.
                val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                // Only a printer that the app is connecting to gets the PIN; other requests reach the user
                if (device == null || device.address !in printerAddresses) return
                val pin = "1234"
                // If setPin throws, the catch logs it and abortBroadcast is skipped, so the
                // request carries on normally.
                device.setPin(pin.toByteArray())
                // Keep the pairing request from reaching other receivers
                abortBroadcast()
                Log.i("BluetoothPairing", "Auto-entered PIN for ${device.name}")
            } catch (e: Exception) {
                Log.e("BluetoothPairing", "Failed to auto-enter PIN", e)
            }
        }
    }

    companion object {
        /** Addresses of the Bluetooth printers that the app connects to. */
        val printerAddresses: MutableSet<String> = Collections.synchronizedSet(HashSet())
    }
}
