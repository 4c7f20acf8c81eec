/*
 * Stand-in for the printer maker's SDK (net.posprinter): a connection to a printer. The address is
 * a Bluetooth MAC or a UsbDevice's name. Connecting and sending run in order on one worker thread;
 * the listener hears of them on the main thread.
 */
package net.posprinter

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Executors

interface IDeviceConnection {
    fun connect(address: String, listener: IPOSListener)

    fun sendData(data: ByteArray)

    fun close()
}

internal abstract class DeviceConnection : IDeviceConnection {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val worker = Executors.newSingleThreadExecutor()
    private var listener: IPOSListener? = null

    protected abstract fun open(address: String)

    protected abstract fun write(data: ByteArray)

    protected abstract fun release()

    override fun connect(address: String, listener: IPOSListener) {
        this.listener = listener
        worker.execute {
            try {
                open(address)
                notify(1, "Connected")
            } catch (e: Exception) {
                release()
                notify(2, "Connect failed: $e")
            }
        }
    }

    override fun sendData(data: ByteArray) {
        if (worker.isShutdown) return // closed: a printer made before a reconnect sends nothing
        worker.execute {
            try {
                write(data)
            } catch (e: Exception) {
                notify(3, "Send failed: $e")
            }
        }
    }

    override fun close() {
        listener = null
        worker.execute { release() }
        worker.shutdown()
    }

    private fun notify(code: Int, message: String) {
        mainHandler.post { listener?.onStatus(code, message) }
    }
}

/** RFCOMM socket to the printer's serial port profile. */
internal class BluetoothConnection : DeviceConnection() {
    private var socket: BluetoothSocket? = null

    override fun open(address: String) {
        val device = BluetoothAdapter.getDefaultAdapter()!!.getRemoteDevice(address)
        socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE).apply { connect() }
    }

    override fun write(data: ByteArray) {
        val stream = socket?.outputStream ?: throw IOException("Not connected")
        stream.write(data)
        stream.flush()
    }

    override fun release() {
        try {
            socket?.close()
        } catch (ignored: IOException) {
        }
        socket = null
    }

    private companion object {
        val SERIAL_PORT_PROFILE: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}

/** The printer's bulk OUT endpoint. */
internal class UsbConnection(private val context: Context) : DeviceConnection() {
    private var connection: UsbDeviceConnection? = null
    private var usbInterface: UsbInterface? = null
    private var endpoint: UsbEndpoint? = null

    override fun open(address: String) {
        val manager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val device = manager.deviceList[address] ?: throw IOException("No USB device $address")
        for (i in 0 until device.interfaceCount) {
            val candidate = device.getInterface(i)
            for (j in 0 until candidate.endpointCount) {
                val ep = candidate.getEndpoint(j)
                if (ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.direction == UsbConstants.USB_DIR_OUT) {
                    usbInterface = candidate
                    endpoint = ep
                }
            }
        }
        val found = usbInterface ?: throw IOException("No bulk OUT endpoint on $address")
        val opened = manager.openDevice(device) ?: throw IOException("Cannot open $address")
        connection = opened
        if (!opened.claimInterface(found, true)) throw IOException("Cannot claim $address")
    }

    override fun write(data: ByteArray) {
        val opened = connection ?: throw IOException("Not connected")
        var offset = 0
        while (offset < data.size) {
            val sent = opened.bulkTransfer(endpoint, data, offset, data.size - offset, 5000)
            if (sent < 0) throw IOException("USB write failed")
            offset += sent
        }
    }

    override fun release() {
        connection?.releaseInterface(usbInterface)
        connection?.close()
        connection = null
        usbInterface = null
    }
}
