/*
 * Stand-in for the USB serial driver library that PosUsbOTGConnector uses: one serial port over a
 * device's bulk IN and OUT endpoints.
 */
package unnamed

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import java.io.IOException

/** A write that did not finish within its timeout. */
class WriteTimeoutException(message: String) : IOException(message)

class UsbSerialPort(private val device: UsbDevice) {
    private var connection: UsbDeviceConnection? = null
    private var usbInterface: UsbInterface? = null
    private var readEndpoint: UsbEndpoint? = null
    private var writeEndpoint: UsbEndpoint? = null

    val isOpen: Boolean
        get() = connection != null

    /** Claims the interface that holds a bulk IN and a bulk OUT endpoint. */
    fun open(connection: UsbDeviceConnection) {
        // Unlike the library's port, which throws an IOException when open is called on a port
        // that is already open, this stub has no such check and claims an interface again.
        for (i in 0 until device.interfaceCount) {
            val candidate = device.getInterface(i)
            var bulkIn: UsbEndpoint? = null
            var bulkOut: UsbEndpoint? = null
            for (j in 0 until candidate.endpointCount) {
                val ep = candidate.getEndpoint(j)
                if (ep.type != UsbConstants.USB_ENDPOINT_XFER_BULK) continue
                if (ep.direction == UsbConstants.USB_DIR_IN) bulkIn = ep else bulkOut = ep
            }
            if (bulkIn != null && bulkOut != null) {
                if (!connection.claimInterface(candidate, true)) throw IOException("Cannot claim USB interface")
                usbInterface = candidate
                readEndpoint = bulkIn
                writeEndpoint = bulkOut
                this.connection = connection
                return
            }
        }
        throw IOException("No serial interface on ${device.deviceName}")
    }

    /** SET_LINE_CODING: baud rate, stop bits (1, 3 for 1.5, 2), parity (0 none), data bits. */
    fun setParameters(baudRate: Int, dataBits: Int, stopBits: Int, parity: Int) {
        // This stub checks neither the baud rate nor the data bits, whereas the library's port
        // throws IllegalArgumentException for a baud rate of zero or less.
        val opened = connection ?: throw IOException("Port not open")
        val stopBitsCode = when (stopBits) { 3 -> 1; 2 -> 2; else -> 0 }
        val coding = byteArrayOf(
            baudRate.toByte(), (baudRate shr 8).toByte(), (baudRate shr 16).toByte(), (baudRate shr 24).toByte(),
            stopBitsCode.toByte(), parity.toByte(), dataBits.toByte()
        )
        val sent = opened.controlTransfer(0x21, 0x20, 0, usbInterface!!.id, coding, coding.size, 5000)
        if (sent < 0) throw IOException("Setting line coding failed")
    }

    fun write(data: ByteArray, timeout: Int) {
        val opened = connection ?: throw IOException("Port not open")
        val start = System.nanoTime()
        var offset = 0
        while (offset < data.size) {
            val sent = opened.bulkTransfer(writeEndpoint, data, offset, data.size - offset, timeout)
            if (sent < 0) {
                if ((System.nanoTime() - start) / 1_000_000 >= timeout) {
                    throw WriteTimeoutException("Wrote $offset of ${data.size} bytes in $timeout ms")
                }
                throw IOException("USB write failed after $offset of ${data.size} bytes")
            }
            offset += sent
        }
    }

    /** Returns the bytes read into buffer, 0 when nothing came within the timeout. */
    fun read(buffer: ByteArray, timeout: Int): Int {
        val opened = connection ?: throw IOException("Port not open")
        return maxOf(0, opened.bulkTransfer(readEndpoint, buffer, buffer.size, timeout))
    }

    fun close() {
        // Closing a port that is not open returns quietly here, while the library's port throws an
        // IOException.
        val opened = connection ?: return
        connection = null
        opened.releaseInterface(usbInterface)
        opened.close()
    }
}
