/*
 * Runs the bank_init, bank_aba and bank_aba_cancel commands through MainActivity's page bridge
 * against a USB terminal played by PlayedUsbConnection. The test queues signed replies and reads
 * back what the app wrote. Permission is controlled through PermissionUsbManager. The page sees
 * results only as JavaScript run in webview_app, and pageGot and pageGotStatus inspect the last
 * such call. Both shadows keep state in companion objects that outlive a test, so start() resets
 * them before each test and builds the activity. The last test checks the manifest entry that lets
 * Android open UsbPermissionActivity for the supported terminals.
 */
package com.system.khchange

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import com.daltabex.pos.sdk.UsbPermissionActivity
import java.security.MessageDigest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.xmlpull.v1.XmlPullParser

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PermissionUsbManager::class, PlayedUsbConnection::class])
class AbaPaymentTest {
    private val key = "YOUR_ABA_POS_KEY"
    /**
     * Vendor 1659 with product 8963 is the first entry of the device filter checked in the last
     * test.
     */
    private val terminal = usbDevice("/dev/bus/usb/001/003", 1659, 8963)
    private val request = """{"AMOUNT":"1.00"}"""
    private val reply = """{"STATUS":"APPROVED","AMOUNT":"1.00"}"""
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // The companion state is shared by all tests, so replies, written bytes and flags left
        // from an earlier test are cleared first.
        PlayedUsbConnection.reset()
        PermissionUsbManager.permissionRequest = null
        // USB host support is on by default here. bankAbaErrorsReachThePage turns it off to get
        // error 11.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_USB_HOST, true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    @After
    fun leave() {
        // Some tests destroy the activity themselves, and destroying it twice would fail.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
    }

    private fun signed(json: String): String {
        val hash = MessageDigest.getInstance("MD5").digest((json + key).toByteArray())
        return "@" + hash.joinToString("") { "%02X".format(it) } + json
    }

    private fun pageGot(data: String) =
        shadowOf(activity.webview_app).lastEvaluatedJavascript == "app_callback(\"BANK_ABA_RESPOND\", ${JSONObject.quote(data)});"

    private fun pageGotStatus(text: String) = shadowOf(activity.webview_app).lastEvaluatedJavascript?.contains(text) == true

    @Test
    fun bankInitReportsAttachAndDetachUntilTheAppIsLeft() {
        activity.send("bank_init", "")
        // With no terminal in the device list, bank_init reports USB_Detached.
        waitUntil { pageGotStatus("USB_Detached") }

        activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, terminal))
        waitUntil { pageGotStatus("USB_Attached") }
        activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, terminal))
        waitUntil { pageGotStatus("USB_Detached") }

        controller.pause().stop().destroy()
        activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, terminal))
        // After destroy, the attach broadcast must leave the last status unchanged. waitUntil {
        // true } idles the looper once so that any receiver would have run.
        waitUntil { true }
        assertTrue(pageGotStatus("USB_Detached"))
    }

    @Test
    fun bankAbaSendsTheSignedRequestAndThePageGetsTheSignedReply() {
        shadowOf(usbManager).addOrUpdateUsbDevice(terminal, true)
        activity.send("bank_init", "")
        waitUntil { pageGotStatus("USB_Attached") }
        // The reply is queued before the send, so the first bulk IN read gets it whole.
        PlayedUsbConnection.replies.add(signed(reply).toByteArray())

        // The value holds the fields with quotes written as &#34; and no braces. The assertion
        // below shows the app turns it into {"AMOUNT":"1.00"} before signing.
        activity.send("bank_aba", "&#34;AMOUNT&#34;:&#34;1.00&#34;")

        waitUntil { pageGot(reply) }
        assertEquals(signed(request), PlayedUsbConnection.writtenText())
    }

    @Test
    fun bankAbaErrorsReachThePage() {
        activity.send("bank_init", "")

        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_USB_HOST, false)
        activity.send("bank_aba", "&#34;AMOUNT&#34;:&#34;1.00&#34;")
        // With no USB host feature, the send fails with error 11 before any device lookup.
        waitUntil { pageGotStatus("Error code: 11.") }

        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_USB_HOST, true)
        activity.send("bank_aba", "&#34;AMOUNT&#34;:&#34;1.00&#34;")
        // With the host feature but no terminal in the device list, the send fails with error 12.
        waitUntil { pageGotStatus("Error code: 12.") }

        shadowOf(usbManager).addOrUpdateUsbDevice(terminal, true)
        PlayedUsbConnection.replies.add(("@0123456789ABCDEF0123456789ABCDEF" + reply).toByteArray())
        activity.send("bank_aba", "&#34;AMOUNT&#34;:&#34;1.00&#34;")
        waitUntil { pageGotStatus("Error code: 10. Invalid hash.") }
        // Besides the error text, the page gets a JSON whose STATUS is Error. The backslashes are
        // there because that JSON is itself quoted inside the JavaScript call.
        assertTrue(pageGotStatus("\\\"STATUS\\\":\\\"Error\\\""))
    }

    @Test
    fun terminalThatTakesNothingGivesTheWriteTimeout() {
        shadowOf(usbManager).addOrUpdateUsbDevice(terminal, true)
        // Every bulk OUT transfer now sleeps its full timeout and returns -1, as a terminal that
        // never accepts data would.
        PlayedUsbConnection.takesNothing = true
        activity.send("bank_init", "")

        activity.send("bank_aba", "&#34;AMOUNT&#34;:&#34;1.00&#34;")

        waitUntil(15000) { pageGotStatus("Error code: 4. Write data timeout.") }
        // After the write fails, the claimed interface is released exactly once.
        assertEquals(1, PlayedUsbConnection.released)
    }

    @Test
    fun secondBankAbaWhileTheFirstWaitsGetsItsReply() {
        shadowOf(usbManager).addOrUpdateUsbDevice(terminal, true)
        activity.send("bank_init", "")
        activity.send("bank_aba", "&#34;AMOUNT&#34;:&#34;1.00&#34;")
        activity.send("bank_aba", "&#34;AMOUNT&#34;:&#34;1.00&#34;")
        // The 300 ms pause lets both sends write before any reply is queued, so the one reply must
        // reach the page although two requests are outstanding.
        val later = System.currentTimeMillis() + 300
        waitUntil { System.currentTimeMillis() > later }

        PlayedUsbConnection.replies.add(signed(reply).toByteArray())

        waitUntil { pageGot(reply) }
        assertEquals(signed(request) + signed(request), PlayedUsbConnection.writtenText())
    }

    @Test
    fun terminalWithoutPermissionIsAskedAndTheSendGoesOnOnceGranted() {
        // The terminal is listed without permission, so openDevice returns null and the app has to
        // ask for it.
        shadowOf(usbManager).addOrUpdateUsbDevice(terminal, false)
        activity.send("bank_init", "")
        PlayedUsbConnection.replies.add(signed(reply).toByteArray())

        activity.send("bank_aba", "&#34;AMOUNT&#34;:&#34;1.00&#34;")
        assertNotNull(PermissionUsbManager.permissionRequest)
        // Nothing is written until permission arrives.
        assertEquals("", PlayedUsbConnection.writtenText())

        shadowOf(usbManager).addOrUpdateUsbDevice(terminal, true)
        // Firing the stored PendingIntent plays the system's answer to the permission request,
        // after which the pending send goes on.
        PermissionUsbManager.permissionRequest!!.send()
        waitUntil { pageGot(reply) }
        assertEquals(signed(request), PlayedUsbConnection.writtenText())
    }

    @Test
    fun bankAbaCancelStopsTheWaitAndSendsTheCancelCommand() {
        shadowOf(usbManager).addOrUpdateUsbDevice(terminal, true)
        activity.send("bank_init", "")
        activity.send("bank_aba", "&#34;AMOUNT&#34;:&#34;1.00&#34;")
        waitUntil { PlayedUsbConnection.writtenText() == signed(request) }

        activity.send("bank_aba_cancel", "&#34;CMD&#34;:&#34;CANCEL&#34;")

        // The cancel value is signed like a request and written right after the first one. The
        // page status then returns to USB_Attached.
        waitUntil { PlayedUsbConnection.writtenText() == signed(request) + signed("""{"CMD":"CANCEL"}""") }
        assertTrue(pageGotStatus("USB_Attached"))
    }

    @Test
    fun androidOpensUsbPermissionActivityForTheTerminalsAndItClosesAtOnce() {
        val packageManager = RuntimeEnvironment.getApplication().packageManager
        // Only UsbPermissionActivity may answer the attach action, so Android opens it when one of
        // the listed devices is plugged in.
        val resolved = packageManager.queryIntentActivities(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED), 0)
        assertEquals(UsbPermissionActivity::class.java.name, resolved.single().activityInfo.name)
        val info = packageManager.getActivityInfo(
            ComponentName(activity, UsbPermissionActivity::class.java), PackageManager.GET_META_DATA)
        // The meta-data under the attach action name points to an XML resource whose usb-device
        // entries name the terminals by vendor and product id.
        val parser = activity.resources.getXml(info.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED))
        val devices = mutableListOf<String>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "usb-device") {
                devices.add(parser.getAttributeValue(null, "vendor-id") + "/" + parser.getAttributeValue(null, "product-id"))
            }
        }
        assertEquals(listOf("1659/8963", "1659/9123", "1478/36901"), devices)

        // The activity finishes as soon as it is created, so it never stays on screen.
        assertTrue(Robolectric.buildActivity(UsbPermissionActivity::class.java).create().get().isFinishing)
    }
}
