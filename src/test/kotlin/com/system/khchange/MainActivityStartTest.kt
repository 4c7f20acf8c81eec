/*
 * Checks what MainActivity shows right after setup: the shop page with JavaScript on and mixed
 * content refused, the page bridge registered as Android, the main layout rather than the settings
 * menu, an unset receipt printer, and a runtime permission request.
 */
package com.system.khchange

import android.view.View
import android.webkit.WebSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @Test
    fun startShowsTheShopPageWithTheBridge() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = shadowOf(activity.webview_app)

        assertEquals("https://posshop.example", web.lastLoadedUrl)
        assertTrue(activity.webview_app.settings.javaScriptEnabled)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webview_app.settings.mixedContentMode)
        assertTrue(web.getJavascriptInterface("Android") is MainActivity.WebAppInterface)
        assertEquals(View.VISIBLE, activity.layout_main.visibility)
        assertEquals(View.GONE, activity.layout_setting_menu.visibility)
        assertEquals("Not Set", activity.lb_printer_state_r.text.toString())
        assertNotNull(shadowOf(activity).lastRequestedPermission)
        // Prints the title and loaded page to the test output, and asserts nothing.
        println("Main screen up: " + activity.txt_title.text + " | " + web.lastLoadedUrl)
    }
}
