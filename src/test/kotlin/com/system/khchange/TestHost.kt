/*
 * Supplies what the Robolectric tests need from the host: polling helpers that keep the main
 * looper running, a way to call the page bridge as the page would, builders for USB devices, and
 * shadows that play the USB manager, the USB connection, the file chooser result and the WebView
 * size. Background work in the app posts to the main looper, so every wait goes through waitUntil,
 * which idles that looper between checks. The USB shadows keep their state in companion objects
 * that the tests reset before each run.
 */
package com.system.khchange

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.IUsbSerialReader
import android.net.Uri
import android.os.Looper
import android.webkit.WebChromeClient
import android.webkit.WebView
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.shadows.ShadowUsbManager
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

// The host's part in the tests: the main looper, the WebView's renderer and the USB devices.

/** Runs the main looper until the condition holds (background work posts to it). */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // The condition is checked only after idling, so waitUntil { true } idles the looper
        // exactly once before returning.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // On timeout, check throws IllegalStateException with the limit in its message, which
        // fails the calling test.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/** Starts MainActivity as Android does and lets its 1 s and 2 s printer reconnects run. */
fun startMainActivity(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // 2300 ms covers the reconnects at 1 s and 2 s with 300 ms to spare.
    val settled = System.currentTimeMillis() + 2300
    waitUntil { System.currentTimeMillis() > settled }
    return activity
}

/** The page's call of Android.send(...) through the bridge, which runs on its own thread. */
fun MainActivity.send(cmd: String, value: String) {
    val bridge = shadowOf(webview_app).getJavascriptInterface("Android") as MainActivity.WebAppInterface
    var failure: Throwable? = null
    // The payload is {"cmd": cmd, "value": value}. Anything the bridge throws is caught on that
    // thread.
    Thread { try { bridge.send(org.json.JSONObject().put("cmd", cmd).put("value", value).toString()) } catch (e: Throwable) { failure = e } }
        .apply { start(); join() }
    // The caught failure is rethrown on the test thread, so an exception in the bridge fails the
    // test instead of only ending the thread.
    failure?.let { throw it }
}

/** Reads count bytes from a device's stream on a reader thread, running the main looper meanwhile. */
fun InputStream.take(count: Int): ByteArray {
    // readNBytes blocks until count bytes arrive or the stream ends. Running it on the reader
    // thread leaves the test thread free to run the looper, where the app may be producing those
    // bytes.
    val bytes = reader.submit<ByteArray> { readNBytes(count) }
    waitUntil { bytes.isDone }
    return bytes.get()
}

/**
 * The daemon thread keeps a blocked read from holding the JVM open after the tests end.
 */
private val reader = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }

val usbManager: UsbManager
    get() = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager

/** A USB device with one interface holding a bulk IN and a bulk OUT endpoint. */
fun usbDevice(name: String, vendorId: Int, productId: Int): UsbDevice {
    val usbInterface = UsbInterface(0, 0, "serial", 255, 0, 0)
    // In USB terms, 0x81 is an IN address and 0x01 an OUT address, type 2 is bulk, and packets
    // hold at most 64 bytes.
    usbInterface.setEndpoints(arrayOf(UsbEndpoint(0x81, 2, 64, 0), UsbEndpoint(0x01, 2, 64, 0)))
    val configuration = UsbConfiguration(1, "config", 0, 0)
    configuration.setInterfaces(arrayOf(usbInterface))
    return UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "maker", "device", "1.0",
        arrayOf(configuration), "1", false, false, false, false, false).build(IUsbSerialReader.Default())
}

/** openDevice needs the permission, as on a device; requestPermission is kept for the test. */
@Implements(UsbManager::class)
class PermissionUsbManager : ShadowUsbManager() {
    @Implementation
    override fun openDevice(device: UsbDevice): UsbDeviceConnection? =
        if (hasPermission(device)) super.openDevice(device) else null

    @Implementation
    protected fun requestPermission(device: UsbDevice, pi: PendingIntent) {
        // The PendingIntent is kept, not sent, so a test decides when permission arrives by
        // calling send() on it.
        permissionRequest = pi
    }

    companion object {
        var permissionRequest: PendingIntent? = null
    }
}

/**
 * Plays the device at the other end: keeps what the app writes to the bulk OUT endpoint and answers
 * bulk IN reads with the queued replies.
 */
@Implements(UsbDeviceConnection::class)
class PlayedUsbConnection : ShadowUsbDeviceConnection() {
    @Implementation
    override fun claimInterface(intf: UsbInterface, force: Boolean) = true

    @Implementation
    override fun releaseInterface(intf: UsbInterface): Boolean {
        // Counts releases so a test can check the interface is let go exactly once.
        released++
        return true
    }

    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int) =
        bulkTransfer(endpoint, buffer, 0, length, timeout)

    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
        if (endpoint.direction == android.hardware.usb.UsbConstants.USB_DIR_OUT) {
            if (takesNothing) {
                // This returns -1 only after the full timeout, as a device that accepts nothing
                // would, so the caller's own timeout logic runs.
                Thread.sleep(timeout.toLong())
                return -1
            }
            // The app writes from background threads while tests read writtenText, so both sides
            // lock written.
            synchronized(written) { written.write(buffer, offset, length) }
            return length
        }
        // Each IN read takes one queued reply whole. If no reply is queued, it waits out the
        // timeout and returns -1.
        val reply = replies.poll()
        if (reply == null) {
            Thread.sleep(timeout.toLong())
            return -1
        }
        // copyInto throws if the reply is longer than the buffer past offset.
        reply.copyInto(buffer, offset)
        return reply.size
    }

    companion object {
        val written = ByteArrayOutputStream()
        val replies = ConcurrentLinkedQueue<ByteArray>()
        @Volatile var takesNothing = false
        @Volatile var released = 0

        fun writtenText() = synchronized(written) { written.toString("UTF-8") }

        fun reset() {
            synchronized(written) { written.reset() }
            replies.clear()
            takesNothing = false
            released = 0
        }
    }
}

/** The WebView provider's stand-in for the file chooser: the picked file's URI, null when cancelled. */
@Implements(WebChromeClient.FileChooserParams::class)
class WebViewStatics {
    companion object {
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
            data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
    }
}

/** The renderer's stand-in: the page measures 100 x 40 px, so it can be captured as a bitmap. */
@Implements(WebView::class)
class RenderedWebView : ShadowWebView() {
    @Implementation
    protected fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // setMeasuredDimension is protected, so reflection calls it with 100 and 40. Without this
        // the page would measure zero and could not be captured.
        ReflectionHelpers.callInstanceMethod<Any>(realView, "setMeasuredDimension",
            ClassParameter.from(Int::class.javaPrimitiveType, 100), ClassParameter.from(Int::class.javaPrimitiveType, 40))
    }
}
