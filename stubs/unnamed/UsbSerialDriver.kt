/*
 * Stand-in for the USB serial driver library that PosUsbOTGConnector uses, which no registry
 * serves: a driver is a USB device and its serial ports. Both chips the connector picks take the
 * CDC line coding that UsbSerialPort sends.
 */
package unnamed

import android.hardware.usb.UsbDevice

interface UsbSerialDriver {
    val device: UsbDevice
    val ports: List<UsbSerialPort>
}

/** Prolific PL2303 USB serial adapter. */
class Pl2303Driver(override val device: UsbDevice) : UsbSerialDriver {
    override val ports = listOf(UsbSerialPort(device))
}

/** Any other USB serial device with one bulk IN and one bulk OUT endpoint. */
class GenericUsbSerialDriver(override val device: UsbDevice) : UsbSerialDriver {
    override val ports = listOf(UsbSerialPort(device))
}
