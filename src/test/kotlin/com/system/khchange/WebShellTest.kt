/*
 * Checks how MainActivity hosts the shop page. This covers load errors and the retry panel, http
 * links and outside links, the back key, the bridge's toast and settings calls, the JavaScript
 * callback button, file picking, camera permission, the second-screen Presentation, and PIN
 * replies to Bluetooth pairing requests. The WebViewClient and WebChromeClient the activity
 * installed are fetched from the WebView shadow and called directly with requests built by
 * request(). WebViewStatics supplies the chooser's result parsing, and the activity is built fresh
 * for each test instance.
 */
package com.system.khchange

import android.Manifest
import android.app.Activity
import android.app.Presentation
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.Uri
import android.view.Display
import android.view.KeyEvent
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebViewStatics::class])
class WebShellTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Builds a GET request with a gesture and no redirect. mainFrame says whether it is the page
     * itself or one of its resources.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun pageErrorShowsRetryPanelThenTryConnectReloadsTheShop() {
        val web = shadowOf(activity.webview_app)
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_INTERNET_DISCONNECTED"
        }
        // An error on a resource such as an image must not show the panel, even after 1.3 s.
        web.webViewClient.onReceivedError(activity.webview_app, request("https://posshop.example/logo.png", false), error)
        val later = System.currentTimeMillis() + 1300
        waitUntil { System.currentTimeMillis() > later }
        assertEquals(View.GONE, activity.scroll_no_internet.visibility)

        web.webViewClient.onReceivedError(activity.webview_app, request(activity.app_url), error)
        // A main-frame error does not show the panel at once, only after a delay, which the next
        // wait covers.
        assertEquals(View.GONE, activity.scroll_no_internet.visibility)

        waitUntil { activity.scroll_no_internet.visibility == View.VISIBLE }
        assertEquals("net::ERR_INTERNET_DISCONNECTED", activity.label_page_error.text.toString())
        assertEquals(View.GONE, activity.webview_app.visibility)

        // Loading a blank page first means the following assertion holds only if Try Connect
        // reloaded the shop.
        activity.webview_app.loadUrl("about:blank")
        activity.btn_try_connect.performClick()
        assertEquals("https://posshop.example", web.lastLoadedUrl)
    }

    @Test
    fun httpLinksOpenAsHttpsAndBackGoesBackInThePage() {
        val web = shadowOf(activity.webview_app)

        assertTrue(web.webViewClient.shouldOverrideUrlLoading(activity.webview_app, request("http://posshop.example/cart")))
        // A link on the same host over http is rewritten to https and loaded in the WebView.
        assertEquals("https://posshop.example/cart", web.lastLoadedUrl)

        assertTrue(web.webViewClient.shouldOverrideUrlLoading(activity.webview_app, request("http://elsewhere.example/")))
        assertEquals("https://posshop.example/cart", web.lastLoadedUrl)
        val outside = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        // A link to another host is not loaded in the WebView. It is opened through ACTION_VIEW,
        // also as https.
        assertEquals("https://elsewhere.example/", outside.dataString)

        web.setCanGoBack(true)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        // When the page can go back, the back key steps back in the page once and is consumed.
        assertEquals(1, web.goBackInvocations)
    }

    @Test
    fun bridgeShowsToastAndOpensSettings() {
        val bridge = shadowOf(activity.webview_app).getJavascriptInterface("Android") as MainActivity.WebAppInterface

        bridge.showToast("Saved")
        bridge.setting()
        // setting() acts through the main looper, so the settings menu shows only after idling.
        waitUntil { activity.layout_setting_menu.visibility == View.VISIBLE }

        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.layout_main.visibility)
    }

    @Test
    fun callJsButtonCallsThePageCallback() {
        activity.btn_call_js.performClick()

        waitUntil { shadowOf(activity.webview_app).lastEvaluatedJavascript == "app_callback(\"TEST_FUNCTION\", \"TEST_DATA\");" }
    }

    private fun chooseFile(result: Int, data: Intent?): Array<Uri>? {
        // This starts as an empty array, so a null result shows the callback did run and returned
        // null.
        var received: Array<Uri>? = arrayOf()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val chrome = shadowOf(activity.webview_app).webChromeClient
        assertTrue(chrome.onShowFileChooser(activity.webview_app, ValueCallback { received = it }, params))
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // Feeding the chooser's result back goes through parseResult from WebViewStatics.
        shadowOf(activity).receiveResult(chooser.intent, result, data)
        return received
    }

    @Test
    fun fileInputGetsThePickedFileOrNullOnCancel() {
        val picked = Uri.parse("content://media/external/images/1")

        assertArrayEquals(arrayOf(picked), chooseFile(Activity.RESULT_OK, Intent().setData(picked)))
        assertNull(chooseFile(Activity.RESULT_CANCELED, null))
    }

    @Test
    fun cameraRequestIsGrantedWithCameraPermissionElseAskedFor() {
        var granted: Array<String>? = null
        val request = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://posshop.example")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) { granted = resources }
            override fun deny() {}
        }
        val chrome = shadowOf(activity.webview_app).webChromeClient

        chrome.onPermissionRequest(request)
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Without the CAMERA permission, the app asks Android for it and grants the page nothing
        // yet.
        assertNull(granted)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        chrome.onPermissionRequest(request)
        // Once CAMERA is held, the page's video capture request is granted as asked.
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted)
    }

    @Test
    fun secondScreenShowsTheCustomerDisplayOnTheOtherDisplay() {
        // Adds a second display, which the Presentation must use instead of the default one.
        ShadowDisplayManager.addDisplay("w800dp-h480dp")

        activity.send("app_secound_screen", "")
        waitUntil { ShadowDialog.getLatestDialog() is SecondaryScreen }

        val screen = ShadowDialog.getLatestDialog() as Presentation
        assertNotEquals(Display.DEFAULT_DISPLAY, screen.display.displayId)
        val web = screen.findViewById<WebView>(R.id.webview_app_secound_screen)
        assertEquals("https://pos-display.example/admin/add_co_cust_display/", shadowOf(web).lastLoadedUrl)
        // Links inside the customer display stay in its own WebView.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("https://pos-display.example/next")))
        assertEquals("https://pos-display.example/next", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun pairingRequestOfThePrinterBeingConnectedGetsPin1234() {
        val other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66")
        val printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Only this address becomes the printer being connected, so only its pairing request may
        // be answered.
        activity.send("print_text", "<set_printer_addr>00:11:22:33:44:55")

        for (device in listOf(other, printer)) {
            activity.sendOrderedBroadcast(Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device), null)
            // Idles the looper once, so each ordered broadcast is delivered before the next one.
            waitUntil { true }
        }

        assertArrayEquals("1234".toByteArray(), shadowOf(printer).pin)
        // The other device's request is left alone, so its PIN stays unset.
        assertNull(shadowOf(other).pin)
    }
}
