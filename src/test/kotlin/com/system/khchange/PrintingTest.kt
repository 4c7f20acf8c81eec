/*
 * Drives MainActivity's printing through the page bridge's print_text command and the settings
 * buttons, against a Bluetooth printer and a USB printer played by Robolectric. Because
 * Robolectric gives every Bluetooth device the same socket, the sink taken in bluetoothOn()
 * receives whatever the app sends to any printer, and take reads from it. Rendered receipts and
 * labels go through webview_print. The test calls onPageFinished itself to trigger the capture and
 * send, and RenderedWebView gives the page a 100 x 40 px size. Most tests start with
 * startMainActivity, so the start-up printer reconnects have already run.
 */
package com.system.khchange

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.ListView
import java.io.InputStream
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PermissionUsbManager::class, PlayedUsbConnection::class])
class PrintingTest {
    private val mac = "00:11:22:33:AA:BB"
    private lateinit var adapter: BluetoothAdapter

    /** What the Bluetooth printer receives (Robolectric gives every device the same socket). */
    private lateinit var printer: InputStream

    @Before
    fun bluetoothOn() {
        adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        // This socket shares its sink with the one the app later opens, so the stream taken here
        // holds the printer's input.
        val socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(UUID.randomUUID())
        printer = shadowOf(socket).outputStreamSink
        // The USB shadow's shared state is cleared, because
        // usbPrinterFromScanIsConnectedSavedAndReconnectedAtStart relies on it.
        PlayedUsbConnection.reset()
    }

    private fun receiptPrinterConnected(): MainActivity {
        val activity = startMainActivity()
        // <set_printer_addr> picks the receipt printer. "SV Printer" appears once it has
        // connected.
        activity.send("print_text", "<set_printer_addr>$mac")
        waitUntil { activity.lb_printer_state_r.text.toString() == "SV Printer" }
        return activity
    }

    @Test
    fun setPrinterAddressConnectsAndShowsThePrinter() {
        val activity = startMainActivity()
        var editedOn: Thread? = null
        activity.txt_print_mac_recipet.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { editedOn = Thread.currentThread() }
        })
        activity.send("print_text", "<set_printer_addr>$mac")
        waitUntil { activity.lb_printer_state_r.text.toString() == "SV Printer" }

        // The bridge runs on its own thread, yet the MAC field must be edited on the main thread.
        assertEquals(Looper.getMainLooper().thread, editedOn)

        assertEquals("R: SV Printer", activity.txt_printer_state.text.toString())
        // The address is saved under print_mac_r, which is what a restart reconnects to.
        assertEquals(mac, activity.getPreferences(0).getString("print_mac_r", null))
    }

    @Test
    fun failedConnectionShowsNoPrinter() {
        val socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(UUID.randomUUID())
        // Closing the shared socket first makes the app's connection fail, so the label printer
        // shows "No Printer".
        socket.close()
        val activity = startMainActivity()

        activity.send("print_text", "<set_lb_printer_addr>$mac")

        waitUntil { activity.lb_printer_state_l.text.toString() == "No Printer" }
    }

    @Test
    @Config(shadows = [RenderedWebView::class])
    fun textReceiptIsRenderedThenPrinted() {
        val activity = receiptPrinterConnected()

        activity.send("print_text", "<kh_big>Hello<en_normal>World<paper_size>80<en_big>Big")
        waitUntil { shadowOf(activity.webview_print).lastLoadDataWithBaseURL != null }
        val html = shadowOf(activity.webview_print).lastLoadDataWithBaseURL.data
        // <kh_big> text becomes an h2 and <en_normal> plain text, each line ending in <br>. The
        // page also loads the Khmer font from the app assets.
        assertTrue(html.contains("<h2>Hello<br></h2>") && html.contains("World<br>"))
        assertTrue(html.contains("file:///android_asset/Hanuman-Regular.ttf"))
        shadowOf(activity.webview_print).webViewClient.onPageFinished(activity.webview_print, null)

        // 100 x 40 px page at 560 dots: 70 bytes a row, 224 rows, then feed and half cut
        val sent = printer.take(11 + 70 * 224 + 5)
        // The 11-byte header must carry the 70 and 224 worked out above.
        assertArrayEquals(byteArrayOf(0x1B, 0x61, 1, 0x1D, 0x76, 0x30, 0, 70, 0, 224.toByte(), 0), sent.copyOf(11))
        assertArrayEquals(byteArrayOf(0x0A, 0x1D, 0x56, 0x42, 1), sent.copyOfRange(sent.size - 5, sent.size))
    }

    @Test
    fun cashDrawerAndBeep() {
        val activity = receiptPrinterConnected()

        activity.send("print_text", "<open_cash><alert_beep>")

        // The two tags send their nine bytes at once, with no page render.
        assertArrayEquals(byteArrayOf(0x1B, 0x70, 0, 0x19, 0xFA.toByte(), 0x1B, 0x42, 5, 2), printer.take(9))
    }

    @Test
    fun labelIsPrintedWithItsSizeGapAndCopies() {
        val activity = startMainActivity()
        activity.send("print_text", "<set_lb_printer_addr>$mac")
        waitUntil { activity.lb_printer_state_l.text.toString() == "SV L.Printer" }

        // The entities decode to a JSON object of width 40, height 30, gap 3, scale 300 and 2
        // copies, and to the markup <b>Label</b>.
        activity.send("print_text", "<print_lb_param>&#123;&#34;lb_w&#34;:&#34;40&#34;,&#34;lb_h&#34;:&#34;30&#34;," +
            "&#34;lb_gap&#34;:&#34;3&#34;,&#34;lb_scale&#34;:&#34;300&#34;,&#34;lb_copie&#34;:&#34;2&#34;&#125;" +
            "<print_lb>&lt;b&gt;Label&lt;/b&gt;")
        waitUntil { shadowOf(activity.webview_print).lastLoadDataWithBaseURL?.data == "<b>Label</b>" }
        shadowOf(activity.webview_print).webViewClient.onPageFinished(activity.webview_print, null)

        // Only these leading commands are compared. Width, height and gap come out in mm, and the
        // copy count ends the PRINT line.
        val expected = "SIZE 40 mm,30 mm\r\nGAP 3 mm,0 mm\r\nCLS\r\nPRINT 1,2\r\n"
        assertEquals(expected, String(printer.take(expected.length)))
    }

    @Test
    fun usbPrinterFromScanIsConnectedSavedAndReconnectedAtStart() {
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 1155, 22339), true)
        val activity = startMainActivity()
        activity.btn_app_setting.performClick()
        activity.btn_set_print.performClick()
        activity.img_printer_r.performClick()
        // The dialog's positive button selects USB scanning, which sets con_type_scan.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.con_type_scan == "USB" }

        activity.btn_scan.performClick()
        val list = activity.findViewById<ListView>(R.id.listview)
        val row = list.adapter.getItem(0) as User
        // The row's address is the device name, a slash, and vendor-product. Here that is
        // "/dev/bus/usb/001/002" + "/" + "1155-22339".
        assertEquals(User("USB-22339", "/dev/bus/usb/001/002/1155-22339", "USB"), row)
        shadowOf(list).performItemClick(0)
        waitUntil { activity.lb_printer_state_r.text.toString() == "USB-22339" }
        activity.btn_save_setting.performClick()
        assertEquals("Connected(R): USB-22339", activity.lb_m_reciept_name.text.toString())

        val restarted = startMainActivity()
        // A fresh activity reconnects to the saved USB printer within its start-up reconnects.
        waitUntil { restarted.lb_printer_state_r.text.toString() == "USB-22339" }

        shadowOf(usbManager).removeUsbDevice(usbManager.deviceList.values.single())
        val unplugged = startMainActivity()
        // After the device is unplugged, the saved address still fills the field, although no
        // printer connects.
        assertEquals("/dev/bus/usb/001/002/1155-22339", unplugged.txt_print_mac_recipet.text.toString())
    }

    @Test
    fun bluetoothScanListsFoundThenPairedPrintersForTheOpenForm() {
        val paired = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB")
        shadowOf(paired).setName("Paired label printer")
        shadowOf(adapter).setBondedDevices(setOf(paired))
        val found = ShadowBluetoothDevice.newInstance(mac)
        shadowOf(found).setName("Found printer")
        val activity = startMainActivity()
        activity.btn_set_label.performClick()

        activity.btn_scan.performClick()
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found))
        val list = activity.findViewById<ListView>(R.id.listview)
        waitUntil { list.adapter?.count == 2 }
        // Devices found during the scan come first. Paired ones follow with " | Paired" after
        // their address.
        assertEquals(User("Found printer", mac, "BLUETOOTH"), list.adapter.getItem(0))
        assertEquals("66:77:88:99:AA:BB | Paired", (list.adapter.getItem(1) as User).print_mac)

        shadowOf(list).performItemClick(1)
        waitUntil { activity.lb_printer_state_l.text.toString() == "Paired label printer" }
        // Picking the paired row stores the bare address, without the suffix, in the label form
        // that btn_set_label opened.
        assertEquals("66:77:88:99:AA:BB", activity.txt_print_mac_label.text.toString())
    }

    @Test
    fun bluetoothOffAsksToEnableIt() {
        shadowOf(adapter).setEnabled(false)
        val activity = startMainActivity()
        activity.btn_set_print.performClick()

        activity.btn_scan.performClick()

        // With Bluetooth off, scanning asks the user to enable it instead of searching.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun testPrintButtonRunsTheReceiptThenTheLabelTest() {
        val activity = receiptPrinterConnected()

        activity.btn_print_test_reciept.performClick()
        // The receipt test sends the same nine bytes as <open_cash><alert_beep>, then renders a
        // page with paper_size set to 560.
        assertArrayEquals(byteArrayOf(0x1B, 0x70, 0, 0x19, 0xFA.toByte(), 0x1B, 0x42, 5, 2), printer.take(9))
        assertEquals(560, activity.paper_size)
        assertTrue(shadowOf(activity.webview_print).lastLoadDataWithBaseURL.data.contains("TEST PRINTER"))

        activity.btn_set_label.performClick()
        activity.btn_print_test_reciept.performClick()
        assertEquals("LABEL", activity.print_mode)
        // In label mode the test button switches print_mode and fills label_set before rendering
        // its test label.
        assertEquals(listOf(30.0, 20.0, 20.0, 220.0, 1.0), activity.label_set)
        assertTrue(shadowOf(activity.webview_print).lastLoadDataWithBaseURL.data.contains("Test30x20mm"))
    }

    @Test
    @Config(shadows = [RenderedWebView::class])
    fun captureButtonPrintsThePrintViewAt380Dots() {
        val activity = receiptPrinterConnected()

        activity.btn_capture.performClick()

        // 100 x 40 px at 380 dots: 48 bytes a row, 152 rows, then a line feed
        val sent = printer.take(11 + 48 * 152 + 1)
        // The first three bytes are not compared, only the header from offset 3.
        assertArrayEquals(byteArrayOf(0x1D, 0x76, 0x30, 0, 48, 0, 152.toByte(), 0), sent.copyOfRange(3, 11))
        assertEquals(0x0A.toByte(), sent.last())
    }

    @Test
    fun loadListShowsFiveDemoPrinters() {
        val activity = startMainActivity()

        activity.btn_load_list.performClick()
        // Clicking twice still leaves five rows, so the list is replaced each time rather than
        // extended.
        activity.btn_load_list.performClick()

        val list = activity.findViewById<ListView>(R.id.listview)
        assertEquals(5, list.adapter.count)
        assertEquals(User("Pinter 3", "N/A", "USB"), list.adapter.getItem(2))
    }
}
