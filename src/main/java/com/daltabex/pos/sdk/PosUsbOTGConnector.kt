/*
 * Drives a USB serial POS terminal through Android USB host mode: it picks the first attached
 * device matching fixed vendor and product IDs, opens it, writes one message and then polls the
 * port in a coroutine until a reply arrives or the timeout ends. openDeviceAndRun either runs the
 * write at once or, when the device cannot be opened yet, parks it in pendingOperation until the
 * permission broadcast arrives. connectedDriver holds the open driver; writes, the read loop,
 * detach handling and release share it, and closePort clears it. Every result, error and log entry
 * is posted to the main looper. Without initialize no callback is set and no receiver handles
 * permission, attach or detach broadcasts.
 */
package com.daltabex.pos.sdk

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import unnamed.CancelableScope
import unnamed.GenericUsbSerialDriver
import unnamed.Pl2303Driver
import unnamed.UsbSerialDriver
import unnamed.UsbSerialPort
import unnamed.WriteTimeoutException

/**
 * The constructor can throw NoSuchAlgorithmException, and JvmOverloads gives Java callers a
 * two-argument form with a null logger.
 */
@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
class PosUsbOTGConnector @Throws(NoSuchAlgorithmException::class) @JvmOverloads constructor(
    private val context: Context,
    key: String,
    logger: PosSdkLogger? = null
) : PosTerminalConnector<PosUsbOTGConnector>(key, logger) {

    // Operation waiting for the USB permission result
    private var pendingOperation: OpenedDeviceAction? = null

    /**
     * Callback for connection with USB OTG device
     */
    internal var callback: PosUsbConnectionCallback? = null

    // the running read loop
    private var readJob: Job? = null
    /**
     * Callbacks and logs go through this handler, so they run on the main thread even when raised
     * from the read coroutine; posted lambdas read callback when they run, so after release they
     * no longer reach it.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Cancelled in release, which stops any read loop still launched in it.
     */
    private val scope = CancelableScope.create()
    /**
     * Non-null only between a successful open and the next closePort; closePort uses it to find
     * the port to close.
     */
    private var connectedDriver: UsbSerialDriver? = null
    private var usbReceiver: BroadcastReceiver? = null

    /**
     * Resets pending and driver state, so a repeated call starts clean, and reports at once
     * whether a supported device is attached: with none, the callback gets (null, false).
     */
    fun initialize(callback: PosUsbConnectionCallback): PosUsbOTGConnector {
        this.callback = callback
        pendingOperation = null
        connectedDriver = null
        // The receiver object is built once and kept, so unregisterUsbReceiver can remove the same
        // instance later.
        if (usbReceiver == null) {
            usbReceiver = createUsbReceiver()
        }
        registerUsbReceiver()

        val connectedDevice = findConnectedDriver()?.device
        callback.onUsbAttachedOrDetached(connectedDevice, connectedDevice != null)
        return this
    }

    /**
     * Stop reading, close the port and release the resources
     */
    override fun release() {
        // Cleared first so that callbacks already posted to the main handler find no callback when
        // they run.
        callback = null
        unregisterUsbReceiver()
        usbReceiver = null
        pendingOperation = null
        cancelReadJob()
        scope.cancel()
        closePort()
        super.release()
    }

    // =============================================================
    // ==================== Initialise device ======================
    // =============================================================

    override fun sendTransaction(data: String, timeout: Long) {
        // With checksums enabled, the signed form of data is written instead of the raw string.
        openDeviceAndRun { driver, connection ->
            writeData(driver, connection, if (isCheckSumMsgEnabled) createSignedMessage(data) else data, timeout)
        }
    }

    /**
     * Does nothing when no read loop is running.
     */
    override fun cancelWaitingPosTerminal(): PosUsbOTGConnector {
        if (!isReadJobDone()) {
            cancelReadJob()
            // The pause is longer than one 100 ms port read, giving the cancelled loop time to
            // reach its isActive check and run its finally block.
            sleepThread(200)
        }
        return this
    }


    /**
     * Ends in one of three ways: an error posted to the callback, the action run at once with an
     * open connection, or the action stored until the permission broadcast.
     */
    private fun openDeviceAndRun(function: OpenedDeviceAction) {
        // Only one operation can wait for permission; a new call drops any earlier one.
        pendingOperation = null

        // check system compatibility
        if (!hasUsbHostFeature()) {
            val errorException = PosConnectorException(
                PosConnectorException.USB_OTG_NOT_SUPPORT,
                "Your system doesn't support USB OTG. The operation cannot be done."
            )
            mainHandler.post {
                logger?.log(errorException)
                callback?.onOperationError(errorException)
            }
            return
        }
        // list all available USB And get the first supported one if any
        val driver = findConnectedDriver()
        if (driver == null) {
            val errorException = PosConnectorException(
                PosConnectorException.NO_USB_DEVICE_FOUND,
                "No USB device was found. You may need to enable USB OTG or re-insert the device."
            )
            mainHandler.post {
                // The error callback is posted a second time from inside this post, so it runs
                // after the log entry on a later turn of the main loop.
                logger?.log(errorException)
                mainHandler.post { callback?.onOperationError(errorException) }
            }
            return
        }
        val manager = getUsbManager()
        // A null connection is taken to mean permission is missing, so the operation waits for the
        // permission result.
        val connection = manager?.openDevice(driver.device)
        if (connection == null) {
            pendingOperation = function
            // The stored action later runs inside the receiver's onReceive, through
            // handlePermissionIntent.
            requestUsbPermission(driver.device)
        } else {
            connectedDriver = driver
            function.onDeviceOpened(driver, connection)
        }
    }

    // =========================== Write functions ===================
    private fun writeData(driver: UsbSerialDriver, connection: UsbDeviceConnection, data: String, timeout: Long) {
        try {
            // Only the first port of the driver is used, here and in closePort.
            val port = driver.ports[0]
            if (!port.isOpen) {
                port.open(connection)
                mainHandler.post {
                    logger?.log("Serial port opened.")
                }
            }
            // These fixed serial settings are applied on every write, including when the port was
            // already open.
            port.setParameters(115200, 8, 1, 0)

            // Stops the previous reply loop before writing so it cannot consume the reply to this
            // message.
            cancelReadJob()
            val emvDataByteArray = data.toByteArray(Charsets.UTF_8) // from String to ByteArray
            // The write waits up to 10000 ms; past that the WriteTimeoutException branch closes
            // the port and reports WRITE_SERIAL_PORT_ERROR.
            port.write(emvDataByteArray, 10000)
            mainHandler.post {
                logger?.log("Write data: $data")
            }
            // The read loop is started only after a successful write, so each reply wait belongs
            // to one sent message.
            startReadLoop(port, timeout)
        } catch (e: WriteTimeoutException) {
            // Each failure closes the port and clears connectedDriver, so the next sendTransaction
            // opens the device again; each exception type maps to its own error code.
            closePort()
            val errorException = PosConnectorException(
                PosConnectorException.WRITE_SERIAL_PORT_ERROR,
                "Write data timeout.",
                e
            )
            mainHandler.post {
                logger?.log(errorException)
                callback?.onOperationError(errorException)
            }
        } catch (e: IOException) {
            closePort()
            val errorException = PosConnectorException(
                PosConnectorException.OPEN_SERIAL_PORT_ERROR,
                "Unable to open port.",
                e
            )
            mainHandler.post {
                logger?.log(errorException)
                callback?.onOperationError(errorException)
            }
        } catch (e: Exception) {
            closePort()
            val errorException = PosConnectorException(
                PosConnectorException.UNKNOWN_ERROR,
                "Something went wrong.",
                e
            )
            mainHandler.post {
                logger?.log(errorException)
                callback?.onOperationError(errorException)
            }
        }
    }

    /**
     * The timeout covers the whole wait; when it fires, the loop stops at its next isActive check,
     * within about one 100 ms read.
     */
    private fun startReadLoop(port: UsbSerialPort, timeout: Long) {
        cancelReadJob()
        readJob = scope.launch {
            withTimeout(timeout) {
                mainHandler.post {
                    logger?.log("Waiting data from serial port (timeout: $timeout ms).")
                    callback?.onWaitingResponseFromPosTerminal()
                }

                // Only a timeout triggers onOperationTimeOut; an explicit cancel or a normal
                // finish does not.
                coroutineContext[Job]?.invokeOnCompletion { cause ->
                    if (cause is TimeoutCancellationException) {
                        mainHandler.post {
                            logger?.log("Operation timeout!")
                            callback?.onOperationTimeOut()
                        }
                    }
                }
                try {
                    // Read the response from POS terminal
                    val readBuffer = ByteArray(1024)
                    // Bytes are collected across reads because one reply may arrive in several
                    // chunks.
                    var fullDataByteArray = ByteArray(0)

                    // the port may be closed by release()
                    while (this.isActive && port.isOpen) {
                        // blocking read with a 100 ms timeout
                        val length = port.read(readBuffer, 100)
                        // Chunks are appended until a read returns 0 after some data has arrived;
                        // a read returning 0 before any data keeps the loop waiting.
                        if (length > 0) {
                            fullDataByteArray += readBuffer.copyOfRange(0, length)
                        } else if (fullDataByteArray.isNotEmpty() && length == 0) {
                            // no more data after a received chunk: the response is complete
                            val receivedRawData = String(fullDataByteArray, Charsets.UTF_8)
                            mainHandler.post {
                                logger?.log("Received data: $receivedRawData")
                            }
                            // The reply is split at its first '{': for "@ab@{"x":1}" the hash is
                            // "ab" and msg is "{"x":1}". With no '{' at all, both calls return the
                            // whole text, so msg becomes "{" plus that text.
                            val hash = receivedRawData.substringBefore('{').replace("@", "")
                            val msg = "{${receivedRawData.trimIndent().substringAfter('{')}"

                            // A reply reaches onReceivedResponseFromPosTerminal only if its hash
                            // matches the message; otherwise INVALID_HASH is reported.
                            if (isValidSignature(hash, msg)) {
                                mainHandler.post {
                                    callback?.onReceivedResponseFromPosTerminal(msg)
                                }
                            } else {
                                val errorException = PosConnectorException(
                                    PosConnectorException.INVALID_HASH,
                                    "Invalid hash."
                                )
                                mainHandler.post {
                                    logger?.log(errorException)
                                    callback?.onOperationError(errorException)
                                }
                            }
                            // Leaves after the first complete reply, so each read loop delivers at
                            // most one response.
                            return@withTimeout
                        }
                    }
                } catch (e: IOException) {
                    onReadError(e)
                } catch (e: Exception) {
                    onReadError(e)
                } finally {
                    // This runs on success, error, timeout and cancel alike. It closes this loop's
                    // port and, while connectedDriver still holds it, clears connectedDriver, so
                    // the next sendTransaction opens the device and port again.
                    if (connectedDriver?.ports?.firstOrNull() === port) closePort() else runCatching { port.close() }
                }
            }
        }
    }

    /**
     * Read failures all share READ_SERIAL_PORT_ERROR and carry the original error as cause.
     */
    private fun onReadError(error: Throwable) {
        val errorException = PosConnectorException(
            PosConnectorException.READ_SERIAL_PORT_ERROR,
            "Unable to read data.",
            error
        )
        mainHandler.post {
            logger?.log(errorException)
            callback?.onOperationError(errorException)
        }
    }

    /**
     * Cancellation is cooperative: a read already in progress finishes its 100 ms wait first.
     */
    private fun cancelReadJob() {
        readJob?.cancel()
        readJob = null
    }

    private fun getUsbManager(): UsbManager? =
        context.getSystemService(Context.USB_SERVICE) as? UsbManager

    /**
     * Returns a driver for the first supported device in the manager's device list; the approved
     * adapter gets GenericUsbSerialDriver and every other supported device gets Pl2303Driver.
     */
    private fun findConnectedDriver(): UsbSerialDriver? {
        val manager = getUsbManager() ?: return null
        val connectedDevices = manager.deviceList?.values ?: return null
        if (connectedDevices.isEmpty()) return null
        for (device in connectedDevices) {
            if (!isSupportedDevice(device)) continue
            return if (isSupportedAdapter(device)) GenericUsbSerialDriver(device) else Pl2303Driver(device)
        }
        return null
    }

    /**
     * True when no loop was ever started or the last one was cleared by cancelReadJob.
     */
    private fun isReadJobDone(): Boolean {
        return readJob?.isCompleted ?: return true
    }

    private fun hasUsbHostFeature(): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)
    }

    /**
     * One filter covers the custom permission action and the system attach and detach broadcasts.
     */
    private fun registerUsbReceiver() {
        usbReceiver?.let { receiver ->
            val filter = IntentFilter().apply {
                addAction("com.daltabex.pos.billing.sdk.ACTION_USB_PERMISSION")
                addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            }
            context.registerReceiver(receiver, filter)
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * ignored here.
     */
    private fun unregisterUsbReceiver() {
        try {
            val receiver = usbReceiver ?: return
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // Receiver was not registered.
        }
    }

    /**
     * onReceive runs on the main thread because the receiver is registered without a handler.
     */
    private fun createUsbReceiver() = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.daltabex.pos.billing.sdk.ACTION_USB_PERMISSION" -> synchronized(this) {
                    handlePermissionIntent(intent)
                }

                UsbManager.ACTION_USB_DEVICE_ATTACHED -> handleAttachIntent(intent)
                UsbManager.ACTION_USB_DEVICE_DETACHED -> handleDetachIntent(intent)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun handleAttachIntent(intent: Intent) {
        val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE) ?: return
        if (!isSupportedDevice(device)) return
        mainHandler.post {
            logger?.log("USB attached.")
            callback?.onUsbAttachedOrDetached(device, true)
        }
    }

    @Suppress("DEPRECATION")
    private fun handleDetachIntent(intent: Intent) {
        val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE) ?: return
        if (!isSupportedDevice(device)) return
        pendingOperation = null
        cancelReadJob()
        closePort()
        mainHandler.post {
            logger?.log("USB detached.")
            callback?.onUsbAttachedOrDetached(device, false)
        }
    }

    /**
     * Does nothing when no driver is connected, and clears connectedDriver even if closing the
     * port throws.
     */
    internal fun closePort() {
        val ports = connectedDriver?.ports ?: return
        try {
            if (ports.isNotEmpty()) {
                ports[0].close() // close the port
            }
            mainHandler.post {
                logger?.log("Serial port closed.")
            }
        } catch (e: Exception) {
            mainHandler.post {
                logger?.log("Unable to close serial port: $e")
            }
        } finally {
            connectedDriver = null
        }
    }

    /**
     * Matches vendor 1659 with either of the product IDs in productIds.
     */
    private fun isPrimaryDevice(device: UsbDevice): Boolean {
        return device.vendorId == 1659 &&
                productIds.contains(device.productId)
    }
    private fun isSupportedAdapter(device: UsbDevice): Boolean {
        return device.vendorId == 1478 && device.productId == 36901
    }
    private fun isSupportedDevice(device: UsbDevice): Boolean {
        return isPrimaryDevice(device) || isSupportedAdapter(device)
    }

    /**
     * The device is added to the intent explicitly; handlePermissionIntent reads it back and tests
     * the grant by trying openDevice rather than reading a grant flag.
     */
    private fun requestUsbPermission(device: UsbDevice) {
        val permissionIntent = PendingIntent.getBroadcast(
            context,
            987612340,
            Intent("com.daltabex.pos.billing.sdk.ACTION_USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The result comes back as a broadcast with the custom action, handled by
        // handlePermissionIntent.
        getUsbManager()?.requestPermission(device, permissionIntent)
        mainHandler.post {
            logger?.log("Request USB permission.")
        }
    }

    @Suppress("DEPRECATION")
    private fun handlePermissionIntent(intent: Intent) {
        val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
        if (device == null) {
            pendingOperation = null
            return
        }
        // Open the granted device, then pick its serial driver
        val manager = getUsbManager()
        val connection = manager?.openDevice(device)
        if (connection == null) {
            val errorException = PosConnectorException(PosConnectorException.USB_NO_PERMISSION, "No USB permission.")
            mainHandler.post {
                logger?.log(errorException)
                callback?.onOperationError(errorException)
            }
            return
        }
        // The same device-to-driver choice as findConnectedDriver, based on the device from the
        // intent.
        val driver = when {
            isPrimaryDevice(device) -> Pl2303Driver(device)
            isSupportedAdapter(device) -> GenericUsbSerialDriver(device)
            else -> null
        }
        if (driver == null) {
            val errorException = PosConnectorException(PosConnectorException.USB_NO_PERMISSION, "No USB permission.")
            mainHandler.post {
                logger?.log(errorException)
                callback?.onOperationError(errorException)
            }
            return
        }
        connectedDriver = driver
        // connectedDriver is set first so the read loop and closePort can find the port the action
        // opens.
        pendingOperation?.onDeviceOpened(driver, connection)
        pendingOperation = null
    }

    /**
     * Lets openDeviceAndRun defer the write until a connection exists.
     */
    private fun interface OpenedDeviceAction {
        fun onDeviceOpened(driver: UsbSerialDriver, connection: UsbDeviceConnection)
    }

    companion object {
        /**
         * Product IDs accepted together with vendor 1659 by isPrimaryDevice.
         */
        private val productIds = arrayOf<Int>(8963, 9123)
    }
}
