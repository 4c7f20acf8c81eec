/*
 * Runs a point-of-sale web shop inside a WebView and lets that page drive local hardware through a
 * JavaScript bridge named Android: receipt and label printers over Bluetooth or USB, a bank POS
 * terminal over USB, and a second display. Page messages arrive as JSON in web_command. A print
 * job is a stream of tags that print_command splits with split_tag and turns into an HTML page
 * loaded into webview_print; print_web then captures that page as a bitmap, darkens it and sends
 * it to a POSPrinter or TSCPrinter. Printer choices live in the setting form's text fields and in
 * SharedPreferences: get_setting and save_setting copy between the two, and
 * switch_printer_connection reconnects from the fields. Timers, broadcast receivers, printer
 * listeners and the bridge all run outside the click path, hand view work to the UI thread, and
 * send results for the page back through send_to_webview.
 */
package com.system.khchange

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.hardware.display.DisplayManager
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.icu.text.SimpleDateFormat
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Display
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.daltabex.pos.sdk.PosUsbConnectionCallback
import com.daltabex.pos.sdk.PosUsbOTGConnector
import com.google.gson.Gson
import com.system.khchange.databinding.ActivityMainBinding

import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import net.posprinter.IDeviceConnection
import net.posprinter.IPOSListener
import net.posprinter.POSConnect
import net.posprinter.POSPrinter
import net.posprinter.TSCPrinter

import org.json.JSONObject

/**
 * Everything runs in this one activity. Connection objects, parsed print state and setting views
 * are shared fields, read and written by click handlers, Timer threads, broadcast receivers,
 * printer listeners and the JS bridge. Code that runs off the main thread reaches the views
 * through runOnUiThread or post.
 */
class MainActivity : AppCompatActivity() {

    /**
     * webview_app shows the shop site and carries the Android bridge. webview_print is the
     * renderer whose laid-out content is drawn into the bitmap that gets printed.
     */
    lateinit var webview_app: WebView;
    lateinit var webview_print: WebView;

    lateinit var btn_save_setting: Button;
    lateinit var btn_scan: Button;
    lateinit var btn_print_test_reciept: Button;
    lateinit var btn_capture: Button;
    lateinit var btn_call_js: Button;
    lateinit var btn_load_list: Button;
    lateinit var btn_show_menu: Button;
    lateinit var btn_hide_menu: Button;
    lateinit var btn_try_connect: Button;
    lateinit var btn_app_setting: Button;
    lateinit var btn_set_print: FrameLayout;
    lateinit var btn_set_label: FrameLayout;
    lateinit var img_printer_r: ImageView;
    lateinit var img_printer_l: ImageView;
    lateinit var layout_setting_menu: LinearLayout;
    lateinit var layout_reciept: LinearLayout;
    lateinit var layout_label: LinearLayout;
    lateinit var layout_secound: LinearLayout;
    lateinit var layout_main: LinearLayout;
    lateinit var layout_app_v: LinearLayout;
    lateinit var layout_webprint: RelativeLayout;
    lateinit var layout_scroll_secound_menu: ScrollView;
    lateinit var scroll_no_internet: ScrollView;
    lateinit var txt_title: TextView;
    lateinit var label_page_error: TextView;

    //Setting form: Bluetooth mode
    lateinit var txt_form_mode: EditText;
    /**
     * The receipt (R) form fields are the working copy of that printer's settings. get_setting
     * fills them from preferences, set_lb_connect_r overwrites them on a new connection, and
     * save_setting and switch_printer_connection read them back, so whatever value sits here is
     * what the next reconnect uses.
     */
    lateinit var txt_print_name_recipet: EditText;
    lateinit var txt_print_mac_recipet: EditText;
    lateinit var lb_printer_name_r: TextView;
    lateinit var lb_printer_mac_r: TextView;
    lateinit var lb_printer_state_r: TextView;
    lateinit var txt_con_type_reciept: EditText;
    /**
     * Label (L) counterparts of the receipt fields, filled and read in the same way by
     * get_setting, set_lb_connect_l, save_setting and switch_printer_connection.
     */
    lateinit var txt_print_name_label: EditText;
    lateinit var txt_print_mac_label: EditText;
    lateinit var lb_printer_name_l: TextView;
    lateinit var lb_printer_mac_l: TextView;
    lateinit var lb_printer_state_l: TextView;
    lateinit var txt_con_type_label: EditText;
    /**
     * Joint status line for both printers, rebuilt by lb_printer_state from the last text each
     * printer reported.
     */
    lateinit var txt_printer_state: TextView;
    lateinit var lb_m_reciept_name: TextView;
    lateinit var lb_m_reciept_mac: TextView;
    lateinit var lb_m_label_name: TextView;
    lateinit var lb_m_label_mac: TextView;

    //USB Printer
    var curConnectUSB_l: IDeviceConnection? = null;
    var curConnectUSB_r: IDeviceConnection? = null;
    var curConnect_l: IDeviceConnection? = null
    var curConnect_r: IDeviceConnection? = null

    /**
     * Printer objects wrapped around the current connection. print_web(1), <alert_beep> and
     * <open_cash> rebuild them, so they follow whichever connection field is chosen at that
     * moment.
     */
    var printer_r: POSPrinter? = null;
    var printer_l: TSCPrinter? = null;

    /**
     * Connection types are compared against "USB". Every other value, such as "BLU" or the "N/A"
     * default from get_setting, sends the code down the Bluetooth branch.
     */
    var con_type_r: String = ""
    var con_type_l: String = ""
    /**
     * Chooses which scan btn_scan runs. It is copied from con_type_r or con_type_l when a printer
     * form opens, and set to the new type when the connection type is toggled.
     */
    var con_type_scan: String = ""
    /**
     * datas, foundDevices and userArrayList are parallel lists: entry i of each describes the same
     * device. The list's click listeners read datas[position] and foundDevices[position], so all
     * three are cleared together before a scan and appended together.
     */
    private val datas = mutableListOf<String>()
    private val foundDevices = mutableListOf<String>()

    private val bluetoothAdapter: BluetoothAdapter? by lazy {
        BluetoothAdapter.getDefaultAdapter()
    }

    /**
     * Hand-off from discoveryReceiver to handleBluetoothDevice, which takes no parameter and reads
     * the device from here.
     */
    private var discoveredDevice: BluetoothDevice? = null

    private lateinit var userArrayList: ArrayList<User>

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor

    /**
     * Request code for the batch permission request in checkPermissions. The WebView camera
     * request uses 1 and the Bluetooth enable request uses 1001.
     */
    private val CAMERA_PERMISSION_CODE = 2
    private var cameraImageUri: Uri? = null
    /**
     * Callback from onShowFileChooser that must receive exactly one value. The result launcher
     * answers it and then clears it.
     */
    private var fileUploadCallback: ValueCallback<Array<Uri>>? = null

    val key = "YOUR_ABA_POS_KEY";

    /**
     * Built during construction with this activity and kept for its lifetime. aba_init registers
     * the callbacks, aba_send and aba_cancel send transactions, and onDestroy releases it.
     */
    val posUsbConnector = PosUsbOTGConnector(this, key);

    //Result of the file chooser opened from the web page
    private val fileUploadActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Registered in a property initializer, so the launcher exists before the activity
                // starts, as registerForActivityResult requires. On RESULT_OK with an Intent, the
                // picked URIs are parsed from that Intent.
                if (result.data != null) {
                    val uris = result.data?.let { WebChromeClient.FileChooserParams.parseResult(result.resultCode, it) }
                    fileUploadCallback?.onReceiveValue(uris)
                } else {
                    // RESULT_OK without an Intent is treated as a camera capture and answered with
                    // cameraImageUri; when that is null, the page receives null.
                    fileUploadCallback?.onReceiveValue(cameraImageUri?.let { arrayOf(it) })
                }
            } else {
                fileUploadCallback?.onReceiveValue(null)
                Log.i("App:", "on Result - Result Not OK")
            }
            // Every branch above answers the callback exactly once. Clearing it afterwards keeps a
            // stale callback from being answered by the next result.
            fileUploadCallback = null
            Log.i("App:", "on Activity Result..." + result.resultCode + " --- -1 " + result.data)
        }

    /**
     * Start page of webview_app. Its host decides, in shouldOverrideUrlLoading, which links stay
     * inside the app.
     */
    val app_url: String = "https://posshop.example"


    /**
     * Tick counter of the retry timer in onReceivedError, reset to 0 on each main-frame error.
     */
    var check_timeout_internet: Int = 0

    /**
     * Set to "ESC" or "LABEL" by the test button and by set_lb_connect_r and set_lb_connect_l; the
     * connection listeners write it to the log.
     */
    private var device_connected: String = ""

    private lateinit var binding: ActivityMainBinding
    /**
     * Order matters here. Every view used by get_setting must be found, and sharedPreferences set,
     * before get_setting runs. POSConnect.init comes before any connection. The receivers and
     * timer_init come last because their callbacks use the views and lists set up above.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root);

        webview_app = findViewById(R.id.webview_app);
        btn_scan = findViewById(R.id.btn_scan);
        btn_print_test_reciept = findViewById(R.id.btn_print_test_receipt);
        btn_save_setting = findViewById(R.id.btn_save_setting);
        btn_capture = findViewById(R.id.btn_capture);
        btn_call_js = findViewById(R.id.btn_call_js);
        img_printer_r = findViewById(R.id.img_printer_r);
        img_printer_l = findViewById(R.id.img_printer_l);
        txt_title = findViewById(R.id.txt_title);
        txt_printer_state = findViewById(R.id.txt_printer_state);
        label_page_error = findViewById(R.id.label_page_error);

        webview_print = findViewById(R.id.webview_print);

        // webview_print runs scripts so a print page can finish its own layout before capture; the
        // label sample schedules a script call 300 ms after loading.
        webview_print.settings.javaScriptEnabled = true;
        webview_print.settings.allowContentAccess = true;
        webview_print.settings.allowFileAccess = true;
        webview_print.settings.domStorageEnabled = true;

        // Turning off the user-gesture rule lets the shop page start media playback without a tap.
        // Permission requests from the page are answered in onPermissionRequest below.
        webview_app.settings.javaScriptEnabled = true;
        webview_app.settings.allowContentAccess = true;
        webview_app.settings.allowFileAccess = true;
        webview_app.settings.domStorageEnabled = true;
        webview_app.settings.mediaPlaybackRequiresUserGesture = false;


        //Hook to the interface
        webview_app.addJavascriptInterface(WebAppInterface(this), "Android")

        // Block mixed content: the HTTPS page loads no script or frame over plain HTTP
        webview_app.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        txt_printer_state.text = "..."


        webview_app.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Every navigation inside webview_app is decided here. The method returns true in
                // both branches, so the WebView never loads a link on its own.
                var url = request?.url.toString()

                if (url.startsWith("http://")) {
                    url = url.replace("http://", "https://")
                }

                //Outside sites open in the browser, away from the Android bridge
                if (Uri.parse(url).host != Uri.parse(app_url).host) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                }

                Log.i("WebView", "Loading URL: $url")
                // Links to the app_url host are loaded into this WebView, which keeps the page and
                // the Android bridge together.
                view?.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each new load hides the retry form, so a Try connect that succeeds brings the
                // page back without extra code.
                txt_title.text = "Loading..."
                open_retry_form(false);
                Log.i("App:", "webview_app Start loading...")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                txt_title.text = "PosShop"
                Log.i("App:", "webview_app Loading finish...")
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                var error_str: String = "${error?.description}";
                Log.i("App:", "webview_app Error=" + error_str)
                // Errors from images, scripts and frames are logged but leave the page in place; a
                // main-frame failure shows the retry form.
                if (request?.isForMainFrame != true) return

                //Show the retry form after the error
                val timer = Timer()
                check_timeout_internet = 0
                // A period of 1000 with a cancel inside run makes this a one-shot task one second
                // after the error. The view changes go through runOnUiThread because Timer runs on
                // its own thread.
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        check_timeout_internet += 1
                        runOnUiThread {
                            open_retry_form(true)
                            label_page_error.text = error_str
                        }
                        timer.cancel()
                    }
                }, 1000, 1000)
            }
        }

        //Java web chrom
        webview_app.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                // Grant the requested permission
                runOnUiThread {
                    // The WebView request is granted in full once the app holds the camera
                    // permission. Otherwise the app asks for that permission with code 1, and this
                    // request is neither granted nor denied here.
                    if (ContextCompat.checkSelfPermission(
                            this@MainActivity,
                            android.Manifest.permission.CAMERA
                        ) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        request.grant(request.resources)
                    } else {
                        // Request the camera permission
                        ActivityCompat.requestPermissions(
                            this@MainActivity,
                            arrayOf(android.Manifest.permission.CAMERA),
                            1
                        )
                    }
                }
            }


            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {

                // Asks again for any missing permission each time the page opens a file chooser.
                // The chooser is launched without waiting for the answer.
                checkPermissions()
                // With no callback there is nothing to answer, so returning false leaves the
                // request to the WebView's default handling.
                if (filePathCallback == null) {
                    return false
                } else {
                    fileUploadCallback = filePathCallback
                }

                val intentArray: Array<Intent?>
                // The first slot is null and createIntent() may also return null; filterNotNull
                // drops both, so the chooser lists only real intents.
                intentArray = arrayOf(null, fileChooserParams?.createIntent())

                // The chooser wraps an empty Intent and offers the extra initial intents as its
                // choices.
                val chooserIntent = Intent.createChooser(Intent(), "Select source")
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray.filterNotNull().toTypedArray())

                fileUploadActivityResultLauncher.launch(chooserIntent)
                Log.i("APP:", "onShowFileChooser .......")

                // Returning true tells the WebView that this activity owns the callback until the
                // result launcher answers it.
                return true
            }
        }

        //Loading web form
        webview_app.loadUrl(app_url);

        //Init printer SDK
        POSConnect.init(this);

        // The container that print_web and the capture button resize to the page's measured size
        // before drawing.
        layout_webprint = findViewById(R.id.relat_layout);

        //Start Scan
        btn_scan.setOnClickListener {

            // USB mode lists the attached devices at once. Any other mode starts Bluetooth
            // discovery, whose results arrive through discoveryReceiver.
            if (con_type_scan == "USB") {
                Log.i("App:", "startUSBDiscovery...")
                searchUsb();
            } else {
                Log.i("App:", "startBluetoothDiscovery...")
                startBluetoothDiscovery();
            }

        }

        btn_print_test_reciept.setOnClickListener {

            var html_test: String = ""

            // The test job follows the open printer form. LABEL sends a label sample with size
            // parameters; any other mode sends a receipt sample that also opens the cash box and
            // sends the beep command.
            if (txt_form_mode.text.toString() == "LABEL") {
                device_connected = "LABEL"
                html_test =
                    "{\"cmd\":\"print_text\",\"value\":\"<print_lb_param>&#123;&#34;lb_w&#34;:&#34;30&#34;, &#34;lb_h&#34;:&#34;20&#34;,&#34;lb_gap&#34;:&#34;20&#34;, &#34;lb_scale&#34;:&#34;220&#34;, &#34;lb_copie&#34;:&#34;1&#34;&#125;<print_lb>@@n@@n&lt;style&gt;@@n@@n.print_font_p&#123;@@n@@n@@nfont-family:@@n&#34;Lucida Console&#34;, Monaco, monospace;@@n@@n&#125;@@n@@n@@n.kh_font_p&#123;@@n@@n  font-family: &#39;Hanuman&#39;,&#39;Source Sans Pro&#39;, Arial, sans-serif; @@n@@n&#125;@@n@@n.font_tiny_p&#123;@@n@@n@@nfont-size:6vw; @@n@@n&#125;@@n@@n.font_small_p&#123;@@n@@n@@nfont-size:10vw; @@n@@n@@nline-height: 10vw;@@n@@n&#125;@@n@@n.font_normal_p&#123;@@n@@n@@nfont-size:7vw; @@n@@n&#125;@@n&lt;/style&gt;@@n&lt;div style=&#34;width: 100%; padding:4px;&#34;&gt;@@n@@n&lt;span id=&#34;lb_pro_name_print&#34; class=&#34;kh_font_p font_small_p&#34;&gt;Test30x20mm&lt;/span&gt;&lt;br&gt;@@n@@n&lt;span class=&#34;kh_font font_small_p&#34;&gt;Price:&lt;/span&gt;@@n@@n&lt;span id=&#34;lb_sale_price_print&#34; class=&#34;kh_font_p font_small_p&#34;&gt;100 $&lt;/span&gt;&lt;br&gt;@@n@@n&lt;span id=&#34;lb_barcode_print&#34; style=&#34;width: 100%;&#34;&gt;@@n@@n@@n&lt;svg id=&#34;barcode&#34; class=&#34;barcode_128_font&#34; style=&#34;transform: translate(0,0)&#34; width=&#34;590px&#34; height=&#34;170px&#34; x=&#34;0px&#34; y=&#34;0px&#34; viewBox=&#34;0 0 590 170&#34; xmlns=&#34;http://www.w3.org/2000/svg&#34; version=&#34;1.1&#34;&gt;&lt;rect x=&#34;0&#34; y=&#34;0&#34; width=&#34;590&#34; height=&#34;170&#34; style=&#34;fill:#ffffff;&#34;&gt;&lt;/rect&gt;&lt;g transform=&#34;translate(10, 10)&#34; style=&#34;fill:#000000;&#34;&gt;&lt;rect x=&#34;0&#34; y=&#34;0&#34; width=&#34;20&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;30&#34; y=&#34;0&#34; width=&#34;10&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;60&#34; y=&#34;0&#34; width=&#34;30&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;110&#34; y=&#34;0&#34; width=&#34;20&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;150&#34; y=&#34;0&#34; width=&#34;20&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;190&#34; y=&#34;0&#34; width=&#34;20&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;220&#34; y=&#34;0&#34; width=&#34;10&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;250&#34; y=&#34;0&#34; width=&#34;20&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;290&#34; y=&#34;0&#34; width=&#34;30&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;330&#34; y=&#34;0&#34; width=&#34;20&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;380&#34; y=&#34;0&#34; width=&#34;20&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;410&#34; y=&#34;0&#34; width=&#34;20&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;440&#34; y=&#34;0&#34; width=&#34;20&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;490&#34; y=&#34;0&#34; width=&#34;30&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;530&#34; y=&#34;0&#34; width=&#34;10&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;rect x=&#34;550&#34; y=&#34;0&#34; width=&#34;20&#34; height=&#34;150&#34;&gt;&lt;/rect&gt;&lt;/g&gt;&lt;/svg&gt;&lt;/span&gt;@@n@@n&lt;br&gt;@@n@@n&lt;span id=&#34;lb_barcode_print_2&#34; class=&#34;kh_font_p font_tiny_p&#34; style=&#34;padding-left: 10px;&#34;&gt;0214&lt;/span&gt;@@n&lt;/div&gt;@@n@@n@@n@@n&lt;script type=&#34;text/javascript&#34;&gt;@@n  //set label@@n @@n  setTimeout(function()&#123;  set_lable_print(); &#125;, 300);@@n&lt;/script&gt;@@n\"}"

            } else {
                device_connected = "ESC"
                html_test = "{\"cmd\":\"print_text\",\"value\":\"<open_cash><alert_beep><paper_size>80<url_print>&lt;!doctype html&gt;&lt;html&gt;&lt;head&gt;&lt;meta charset=&#34;utf-8&#34;&gt;&lt;meta http-equiv=&#34;Cache-control&#34; content=&#34;public&#34;&gt;&lt;title&gt;Invoice Document&lt;/title&gt;&lt;/head&gt;&lt;body style=&#34;font-size: 5vw&#34;&gt;&lt;div style=&#34;background: #454545; color: white;&#34;&gt;TEST PRINTER&lt;/div&gt;&lt;br&gt;Command: Opencash&lt;br&gt;Command: Beep Sound&lt;br&gt;Command: Paper Cut&lt;br&gt;\u1796\u17d2\u179a\u17b8\u1793\u1796\u17bb\u17c6\u17a2\u1780\u17d2\u179f\u1781\u17d2\u1798\u17c2\u179a&lt;br&gt;Print English Font&lt;br&gt;Print Photo:&lt;br&gt;&lt;img src=&#34;https://posshop.example/admin/images/shop/2024-01-19-10-20-13_1.jpg?v=1&#34; class=&#34;print_logo&#34; style=&#34;margin:5px;&#34;&gt;&lt;div style=&#34;background: #454545; color: white;&#34;&gt;END-&gt;-------------------------------->58----->80&lt;/div&gt;&lt;br&gt;&lt;br&gt;&lt;br&gt;&lt;br&gt;&lt;br&gt;&lt;br&gt;&lt;/body&gt;&lt;html&gt;\"}"
            }

            // The sample takes the same JSON route as a command from the page, so it exercises
            // parsing, rendering and printing end to end.
            web_command(html_test)
        }

        // Print the page once it has loaded
        webview_print.webViewClient = object : WebViewClient() {
            // Printing starts when a print page finishes loading. print_web(1) prepares the
            // printer object for print_mode right away, then a one-shot Timer runs print_web(2)
            // one second later on the UI thread to capture and print.
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Capture a bitmap of the Web View content
                print_web(1)
                txt_title.text = "Printing..."
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            // The one-second wait gives page scripts, such as the label sample's
                            // 300 ms call, time to change the layout before capture.
                            print_web(2)
                        }
                        timer.cancel()
                    }
                }, 1000, 1000);

                Log.i("App:", "webview_print Loading finish...")

            }
        }

        var l: Int = 1;
        val print_mode: String = "ESC"
        // Captures webview_print by hand and sends it straight to the receipt printer, picking the
        // USB or Bluetooth connection by con_type_r. This path skips the brightness step and the
        // paper cut used by print_web.
        btn_capture.setOnClickListener {
            Log.i("App:", "Capture Screen View...")

            //Measure webview content size
            webview_print.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            // Get the measured width and height of the WebView
            val wb_w = webview_print.measuredWidth
            val wb_h = webview_print.measuredHeight
            // Measuring with UNSPECIFIED specs gives the content's own size. Laying out both the
            // container and the WebView at that size makes the whole page, not only the visible
            // part, draw into the bitmap.
            layout_webprint.layout(0, 0, wb_w, wb_h)
            Log.i("App: ", "Webview W=" + wb_w + " H=" + wb_h + " Print_mode=" + print_mode)

            //Put screen to write bitmap;
            webview_print.layout(0, 0, wb_w, wb_h)

            var bitmap: Bitmap? = null
            // A zero width or height leaves bitmap null, since createBitmap needs positive sizes.
            if (webview_print.measuredWidth > 0 && webview_print.measuredHeight > 0) {
                bitmap = Bitmap.createBitmap(
                    webview_print.measuredWidth,
                    webview_print.measuredHeight,
                    Bitmap.Config.ARGB_8888
                )
            }

            if (bitmap != null) {
                val canvas = Canvas(bitmap)
                canvas.drawBitmap(bitmap, 0f, bitmap.height.toFloat(), Paint())
                webview_print.draw(canvas)
            }


            if (1 <= l && print_mode == "ESC") {
                val rPrinter: POSPrinter
                if (con_type_r == "USB") {
                    rPrinter = POSPrinter(curConnectUSB_r)
                } else {
                    rPrinter = POSPrinter(curConnect_r);
                }

                POSConnect.init(this);
                Log.i("App:", "ESC Mode...")

                // 380 is the value print_command uses for the narrower paper; it is passed as
                // printBitmap's third argument.
                var paper_size = 380

                rPrinter.printBitmap(bitmap, 1, paper_size)
                    .feedLine();
            } else if (1 <= l && print_mode == "LABEL") {
                val tPrinter: TSCPrinter

                if (con_type_l == "USB") {
                    tPrinter = TSCPrinter(curConnectUSB_l)
                } else {
                    // Bluetooth
                    tPrinter = TSCPrinter(curConnect_l)
                }

                POSConnect.init(this);
                Log.i("App:", "LABEL Mode...")

                // The label path here uses a fixed size and gap and prints 5 copies, whereas
                // print_web reads these values from label_set.
                tPrinter.sizeMm(40.0, 25.0)
                    .gapMm(2.0, 0.0)
                    .cls()
                    .bitmap(0, 0, 0, 400, bitmap)
                    .print(5)
            }
            l++

        }

        //Load printer list to list view
        val printNames = arrayOf(
            "Pinter 1",
            "Pinter 1",
            "Pinter 3",
            "Pinter 4", "Pinter 5"
        )

        userArrayList = ArrayList()
        binding.listview.isClickable = true;

        btn_load_list = findViewById(R.id.btn_load_list);
        // Fills the list with the fixed printNames, each as a USB entry with an "N/A" address. A
        // tap here only logs the name; no connection is made.
        btn_load_list.setOnClickListener {
            userArrayList.clear()
            for (s: String in printNames) {
                val user = User(s, "N/A", "USB")
                userArrayList.add(user)
            }

            // setting adapter on below line
            binding.listview.isClickable = true;
            binding.listview.adapter = MyAdapter(this, userArrayList)

            // on below line we are adding click listener for list items in listview
            binding.listview.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    var print_name: String = printNames[position]
                    Log.i("App:", "printer Name Click: " + print_name)

                }
        }

        //Menu
        btn_hide_menu = findViewById(R.id.btn_hide_menu)
        btn_show_menu = findViewById(R.id.btn_show_manu)
        btn_try_connect = findViewById(R.id.btn_try_connect)
        btn_app_setting = findViewById(R.id.btn_app_setting);
        scroll_no_internet = findViewById(R.id.scroll_no_internet);

        // lay out
        layout_main = findViewById(R.id.linear_main);
        layout_secound = findViewById(R.id.linear_secound);
        layout_setting_menu = findViewById(R.id.linear_setting_menu);
        layout_app_v = findViewById(R.id.linear_app_v);

        // Returns to the main page without saving. The form keeps its edits until get_setting
        // reloads it.
        btn_hide_menu.setOnClickListener {
            open_form_main();
            Log.i("APP:", "Button Hide Menu click")
        }

        btn_show_menu.setOnClickListener {
            // This button only reloads the saved settings into the forms. The setting page itself
            // is opened by btn_app_setting or by the page's Android.setting().
            get_setting();
            Log.i("APP:", "Button Show Menu click")
        }

        btn_call_js.setOnClickListener {
            send_to_webview("TEST_FUNCTION", "TEST_DATA")
            Log.i("APP:", "Button Call JS click")
        }

        //Open app setting
        btn_app_setting.setOnClickListener {
            open_setting();
        }

        //Try connect E_commece site
        btn_try_connect.setOnClickListener {
            webview_app.loadUrl(app_url);
        }

        //Bluetooth mode
        txt_form_mode = findViewById(R.id.txt_form_mode);
        // txt_form_mode tells list taps which printer to connect (ESC for receipt, LABEL for
        // label) and picks the test job; open_form_printer changes it.
        txt_form_mode.setText("ESC");

        // PRINTER RECIEPT-R
        txt_print_name_recipet = findViewById(R.id.txt_bluetooth_name_reciept);
        txt_print_mac_recipet = findViewById(R.id.txt_bluetooh_mac_reciept);
        txt_con_type_reciept = findViewById(R.id.txt_con_type_reciept);
        lb_printer_name_r = findViewById(R.id.lb_printer_name_r);
        lb_printer_mac_r = findViewById(R.id.lb_printer_mac_r);
        lb_printer_state_r = findViewById(R.id.lb_printer_state_r);

        lb_m_reciept_name = findViewById(R.id.m_recipt_name);
        lb_m_reciept_mac = findViewById(R.id.m_recipt_mac);


        // PRINTER LABEL-L
        txt_print_name_label = findViewById(R.id.txt_bluetooth_name_label);
        txt_print_mac_label = findViewById(R.id.txt_bluetooh_mac_label);
        txt_con_type_label = findViewById(R.id.txt_con_type_label);
        lb_printer_name_l = findViewById(R.id.lb_printer_name_l);
        lb_printer_mac_l = findViewById(R.id.lb_printer_mac_l);
        lb_printer_state_l = findViewById(R.id.lb_printer_state_l);
        lb_m_label_name = findViewById(R.id.m_label_name);
        lb_m_label_mac = findViewById(R.id.m_label_mac);

        // Menu button for show setting menu
        btn_set_print = findViewById(R.id.btn_set_reciept);
        btn_set_label = findViewById(R.id.btn_set_label);

        layout_reciept = findViewById(R.id.linear_reciept);
        layout_label = findViewById(R.id.linear_label);
        layout_scroll_secound_menu = findViewById(R.id.scroll_secound_menu);


        // RECIEPT printer Menu
        btn_set_print.setOnClickListener {
            // get_setting runs first, so any unsaved edits in the form are replaced by the stored
            // values before the receipt form opens.
            get_setting()
            open_form_printer("ESC")

            //Scan Buetooth or USB
            con_type_scan = con_type_r;

            Log.i("APP:", "set form...ESC" + " con_type_scan=" + con_type_scan)

        }

        // LABEL printer Menu
        btn_set_label.setOnClickListener {
            get_setting()
            open_form_printer("LABEL")

            //Scan Buetooth or USB
            con_type_scan = con_type_l;

            Log.i("APP:", "set form...LABEL" + " con_type_scan=" + con_type_scan)

        }

        img_printer_r.setOnClickListener {
            Log.i("APP:", "image click printer r");
            // A tap on either printer image asks for confirmation before toggling that printer
            // between USB and Bluetooth.
            showConfir_change_con_type("R")
        }

        img_printer_l.setOnClickListener {
            Log.i("APP:", "image click printer l");
            showConfir_change_con_type("L")
        }

        // Initialize the SharedPreferences
        sharedPreferences = getPreferences(MODE_PRIVATE)
        // getPreferences keeps a file private to this activity. The single editor is reused by
        // every save_setting call.
        editor = sharedPreferences.edit()

        // Save writes the forms to preferences and returns to the main page. Nothing reconnects
        // until a later connect call or the next start.
        btn_save_setting.setOnClickListener {
            save_setting();
            open_form_main();
            Log.i("APP:", "Button Save Setting")
        }


        // Fills both forms from preferences so the status labels and con_type fields are ready
        // before the permission dialog and the start-up timer.
        get_setting();

        // Check permissions
        checkPermissions();

        open_form_main();

        val filter = IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // discoveryReceiver must be registered before the first scan, or ACTION_FOUND results are
        // missed. onDestroy unregisters it along with the pairing receiver.
        registerReceiver(discoveryReceiver, filter)

        // Register for the PAIRING_REQUEST intent with a high priority
        val pairFilter = IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // SYSTEM_HIGH_PRIORITY places this receiver ahead of normal-priority ones for the ordered
        // pairing broadcast; the receiver itself only logs the device.
        pairFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(pairingRequestReceiver, pairFilter);

        //Start Timer Connect printer
        timer_init();
    }

    /**
     * Looks up where a stored USB printer is attached now. The stored value ends in
     * "/vendor-product"; each attached device's ids are joined the same way and compared, and the
     * matching device's current deviceName is returned, or "" when none match. Matching by ids
     * rather than by path lets a printer that reappears under another bus path be reconnected.
     */
    private fun getUsbDevice_reconnect(usb_path_device: String): String {
        val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager

        // Get a list of all connected USB devices
        val usbDevices: HashMap<String, UsbDevice> = usbManager.deviceList
        var result_deviceUSB_path: String = ""

        if (!usbDevices.isEmpty()) {
            val deviceList = usbDevices.entries
            for (entry in deviceList) {
                val device = entry.value
                val vendorId = device.vendorId
                val productId = device.productId
                val deviceUSB_path = device.deviceName

                Log.i("USB_DEVICE", "Device Name: $deviceUSB_path")
                Log.i("USB_DEVICE", "Vendor ID: $vendorId")
                Log.i("USB_DEVICE", "Product ID: $productId")

                // For a stored "/dev/bus/usb/001/002/1234-5678" this gives "1234-5678", which a
                // device with vendorId 1234 and productId 5678 matches whatever its current path.
                var existing_device = split_device_from_usb_path(usb_path_device);
                var current_device = vendorId.toString() + "-" + productId.toString();

                // There is no break, so if several attached devices share the ids, the last one in
                // the map wins.
                if (existing_device == current_device) {
                    result_deviceUSB_path = deviceUSB_path;
                    Log.i("APP:", "try connect " + existing_device + " device with found path:" + result_deviceUSB_path);

                }


                // A toast appears for every attached device, so a start-up rescan can stack
                // several messages.
                Toast.makeText(
                    this,
                    "USB Device: $deviceUSB_path (Vendor: $vendorId, Product: $productId)",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            Log.i("USB_DEVICE", "No USB devices found")
            Toast.makeText(this, "No USB devices found", Toast.LENGTH_LONG).show()
        }
        return result_deviceUSB_path;
    }

    /**
     * Returns the seventh part of the value split on "/". "/dev/bus/usb/001/002/1234-5678" splits
     * into "", dev, bus, usb, 001, 002 and 1234-5678, so the result is "1234-5678". A value with
     * fewer than seven parts, such as a Bluetooth address, gives "".
     */
    private fun split_device_from_usb_path(usb_path_device: String): String {
        val parts = usb_path_device.split("/")
        var existing_device: String = ""


        if (parts.size >= 7) {
            existing_device = parts[6]
        }
        return existing_device;

    }


    //Usb discovery
    private fun searchUsb(): String {
        // Rebuilds the device list from the USB devices attached right now. No broadcast is
        // involved, so the list is complete when this returns. The return value is always "".
        userArrayList.clear()
        datas.clear()
        foundDevices.clear()

        val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager

        // Get a list of all connected USB devices
        val usbDevices: HashMap<String, UsbDevice> = usbManager.deviceList
        if (!usbDevices.isEmpty()) {
            val deviceList = usbDevices.entries
            for (entry in deviceList) {
                val device = entry.value
                val vendorId = device.vendorId
                val productId = device.productId

                // The list shows "USB-<productId>" and stores deviceName plus "/vendor-product",
                // for example "/dev/bus/usb/001/002/1234-5678", which is the form
                // split_device_from_usb_path and getUsbDevice_reconnect expect.
                var print_name: String = "USB-" + productId
                var print_mac: String = device.deviceName + "/" + vendorId + "-" + productId;
                var con_type: String = "USB";
                val user = User(print_name, print_mac, con_type)
                userArrayList.add(user)

                // setting adapter on below line we are setting adapter to our listview.
                binding.listview.adapter = MyAdapter(this, userArrayList)
                Log.i("APP:", "Detected USB Device: " + print_mac)

                // datas and foundDevices grow in step with userArrayList, so a tapped position
                // maps back to this device.
                datas.add(print_name);
                foundDevices.add(print_mac);

                Log.i("APP:", "New USB : " + print_name + " MAC: " + print_mac)
                // on below line we are adding click listener for list items in listview
                binding.listview.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        var print_name: String = datas[position]
                        var usb_path_with_device: String = foundDevices[position]
                        Log.i("App:", "printer Name Click: " + print_name + " MAC: " + usb_path_with_device)
                        // The open printer form decides the target: ESC connects the tapped device
                        // as the receipt printer, LABEL as the label printer, and any other text
                        // does nothing.
                        val request_mode = txt_form_mode.text.toString();

                        //Open setting form
                        if (request_mode == "ESC") {
                            Toast.makeText(this, "Button USB r=" + usb_path_with_device, Toast.LENGTH_SHORT).show()
                            connectUSB_r(usb_path_with_device, print_name);
                        } else if (request_mode == "LABEL") {
                            Toast.makeText(this, "Button USB l=" + usb_path_with_device, Toast.LENGTH_SHORT).show()
                            connectUSB_l(usb_path_with_device, print_name);
                        }

                    }
            }
        }
        return ""
    }

    //Change connection between USB and Bluetooth
    private fun showConfir_change_con_type(printer_: String) {
        // Toggles one printer's connection type after confirmation. The address is cleared and the
        // name shows a wait message, so the user has to scan and pick a device of the new type.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Confirmation")
        builder.setMessage("Do you want change connection (USB/Bluetooth)?")

        builder.setPositiveButton("Yes") { _, _ ->
            Toast.makeText(this, "Action Confirmed!" + printer_, Toast.LENGTH_SHORT).show()

            var set_connection_type = "N/A";
            var set_macAddress = "N/A";
            var set_printer_name = "N/A";


            if (printer_ == "R") {

                // "USB" switches to "BLU"; any other current value, including "N/A", switches to
                // "USB".
                if (con_type_r == "USB") {
                    //Change to BLUETOOTH
                    set_connection_type = "BLU"

                    set_macAddress = ""
                    set_printer_name = "Wait Connect Bluetooth"
                } else {
                    //Change to USB
                    set_connection_type = "USB"

                    // With an empty address, save_setting skips this printer, so the new type is
                    // stored only once a device has been picked.
                    set_macAddress = ""
                    set_printer_name = "Wait Connect USB"
                }

                // con_type_scan follows the new type so the next Scan searches the matching bus.
                con_type_scan = set_connection_type;

                set_lb_connect_r(set_macAddress, set_printer_name, set_connection_type);
            } else {

                if (con_type_l == "USB") {
                    //Change to BLUETOOTH
                    set_connection_type = "BLU"
                    set_macAddress = ""
                    set_printer_name = "Wait Connect Bluetooth"
                } else {
                    //Change to USB
                    set_connection_type = "USB"
                    set_macAddress = ""
                    set_printer_name = "Wait Connect USB"
                }

                con_type_scan = set_connection_type;

                set_lb_connect_l(set_macAddress, set_printer_name, set_connection_type);
            }
        }

        builder.setNegativeButton("No") { dialog, _ ->
            // Dismiss the dialog on negative button click
            dialog.dismiss()
        }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Collects every listed permission that is not yet granted and asks for all of them in one
     * request. It is called at start-up and again each time the page opens a file chooser.
     */
    private fun checkPermissions() {
        Log.i("APP:", "checkPermissions start request...")

        val cameraPermission = Manifest.permission.CAMERA;
        val storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        val storagePermission_write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        val fineLocationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
        val accessLocationPermission = Manifest.permission.ACCESS_COARSE_LOCATION;

        val bluetoothscanPermission =
            Manifest.permission.BLUETOOTH_SCAN;

        val bluetoothconnectPermission =
            Manifest.permission.BLUETOOTH_CONNECT;

        val bluetoothadverPermission =
            Manifest.permission.BLUETOOTH_ADVERTISE;


        val permissionsToRequest = mutableListOf<String>()

        if (ContextCompat.checkSelfPermission(this, cameraPermission) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(cameraPermission);
        }

        if (ContextCompat.checkSelfPermission(this, storagePermission) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(storagePermission);
        }

        if (ContextCompat.checkSelfPermission(this, storagePermission_write) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(storagePermission_write);
        }

        if (ContextCompat.checkSelfPermission(this, fineLocationPermission) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(fineLocationPermission);
        }

        if (ContextCompat.checkSelfPermission(this, bluetoothscanPermission) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(bluetoothscanPermission)
        }

        if (ContextCompat.checkSelfPermission(this, bluetoothconnectPermission) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(bluetoothconnectPermission)
        }

        if (ContextCompat.checkSelfPermission(this, bluetoothadverPermission) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(bluetoothadverPermission)
        }

        if (ContextCompat.checkSelfPermission(this, accessLocationPermission) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(accessLocationPermission)
        }

        // All missing permissions share request code 2 (CAMERA_PERMISSION_CODE).
        if (permissionsToRequest.isNotEmpty()) {
            // Request the permissions
            ActivityCompat.requestPermissions(this, permissionsToRequest.toTypedArray(), CAMERA_PERMISSION_CODE)
            Log.i("APP:", "Permission Request...")
        } else {
            // Permissions are already granted
            Log.i("APP:", "Permission Grandted ALL")
        }
    }

    /**
     * Clears the three parallel lists and starts discovery. Devices then appear one by one as
     * discoveryReceiver receives ACTION_FOUND.
     */
    private fun startBluetoothDiscovery() {
        userArrayList.clear()
        datas.clear()
        foundDevices.clear()

        //Enable Bluetooth
        if (!ensureBluetoothEnabled()) {
            // If Bluetooth is off, ensureBluetoothEnabled has already asked the user to turn it
            // on. The scan is not restarted afterwards, so Scan must be pressed again.
            return;
        }

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            bluetoothAdapter.startDiscovery() // Let start discovery;
        }
    }

    /**
     * Called for each ACTION_FOUND. An unbonded device is added when its address is new; then
     * every bonded device not yet listed is added too, so paired printers show up once discovery
     * has reported its first device. Each addition replaces the adapter and the click listener,
     * which read the parallel lists at tap time.
     */
    private fun handleBluetoothDevice() {
        val device = discoveredDevice
        //Add the discovered device when it is not paired yet
        if (device?.bondState != BluetoothDevice.BOND_BONDED) {
            // deviceIsExist keeps one entry per address across repeated ACTION_FOUND broadcasts.
            if (!deviceIsExist(device?.address)) {
                var print_name: String = device?.name ?: "No Name"
                var print_mac: String = device?.address ?: "N/A"
                var con_type: String = "BLUETOOTH";

                datas.add(print_name)
                foundDevices.add(print_mac);

                Log.i("APP:", "New Bluetooth : " + print_name + " MAC: " + print_mac)

                val user = User(print_name, print_mac, con_type)
                userArrayList.add(user)

                // setting adapter on below line we are setting adapter to our listview.
                binding.listview.adapter = MyAdapter(this, userArrayList)

                // The listener is replaced on every addition. Each copy reads the lists when
                // tapped, so the newest one sees every entry.
                binding.listview.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        var print_name: String = datas[position]
                        var print_mac: String = foundDevices[position]
                        Log.i("App:", "printer Name Click: " + print_name + " MAC: " + print_mac)

                        val request_mode = txt_form_mode.text.toString()

                        if (request_mode == "ESC") {
                            connectBt_r(print_mac, print_name)
                        } else if (request_mode == "LABEL") {
                            connectBt_l(print_mac, print_name)
                        }
                        return@OnItemClickListener

                    }
            }
        }

        //Check all paired bluetooth device mode
        val pairedDevicesSet: Set<BluetoothDevice> = bluetoothAdapter!!.bondedDevices
        for (device in pairedDevicesSet) {
            //Add only New device
            if (!deviceIsExist(device.address)) {
                var print_name: String = device?.name ?: "No Name"
                var print_mac: String = device?.address ?: "N/A"
                var con_type: String = "BLUETOOTH";

                datas.add(print_name)
                foundDevices.add(print_mac);

                Log.i("APP:", "Paired Bluetooth : " + print_name + " MAC: " + print_mac)
                // The " | Paired" marker goes only into the displayed entry; foundDevices keeps
                // the plain address that connectBt_r and connectBt_l need.
                print_mac = print_mac + " | Paired"
                val user = User(print_name, print_mac, con_type)
                userArrayList.add(user)

                // setting adapter on below line we are setting adapter to our listview.
                binding.listview.adapter = MyAdapter(this, userArrayList)

                binding.listview.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        var print_name: String = datas[position]
                        var print_mac: String = foundDevices[position]
                        Log.i("App:", "printer Name Click: " + print_name + " MAC: " + print_mac)
                        val request_mode = txt_form_mode.text.toString()
                        if (request_mode == "ESC") connectBt_r(print_mac, print_name) else if (request_mode == "LABEL") connectBt_l(print_mac, print_name)
                        return@OnItemClickListener
                    }

            }
        }
    }


    /**
     * Linear search of foundDevices; a null address never matches.
     */
    private fun deviceIsExist(address: String?): Boolean {
        foundDevices.forEach { i: String ->
            if (i == address) {
                return true
            }
        }
        return false
    }

    /**
     * Runs on the main thread for each discovery result and passes the device on through
     * discoveredDevice.
     */
    private val discoveryReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    val device: BluetoothDevice? =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    if (device != null) {
                        discoveredDevice = device
                        handleBluetoothDevice()
                    }
                }
            }

        }
    }

    /**
     * Logs the device of a pairing request and does not answer the request.
     */
    private val pairingRequestReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == BluetoothDevice.ACTION_PAIRING_REQUEST) {
                val device: BluetoothDevice? =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                Log.i("APP:", "Pairing request: " + device?.address)
            }
        }
    }


    //ASK USER TO ENBALE BLUOTOOTH
    private fun ensureBluetoothEnabled(): Boolean {
        // Returns true only when an adapter exists and is enabled. With no adapter it shows a
        // toast. With a disabled adapter it launches the system enable dialog with code 1001,
        // whose answer onActivityResult only reports, so the calling scan or connect has already
        // returned false.
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth not supported", Toast.LENGTH_SHORT).show()
        } else if (!bluetoothAdapter.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, 1001)
        } else {
            return true;
        }
        return false;
    }


    private fun connectBt_con_r(macAddress: String) {

        //Connect printer reciept using Bluetooth
        curConnect_r?.close();
        // The previous receipt Bluetooth connection is closed before the field is replaced;
        // results for the new one arrive in connectListener.
        curConnect_r = POSConnect.createDevice(2);
        PairingRequestReceiver.printerAddresses.add(macAddress)
        curConnect_r!!.connect(macAddress, connectListener);
    }

    private fun connectBt_con_l(macAddress: String) {

        //Connect printer label using Bluetooth
        curConnect_l?.close();
        // Same steps as the receipt version, for the label printer, reporting to
        // connectListener_l.
        curConnect_l = POSConnect.createDevice(2);
        PairingRequestReceiver.printerAddresses.add(macAddress)
        curConnect_l!!.connect(macAddress, connectListener_l);
    }

    private fun connectUSB_con_r(macAddress: String) {

        //Connect printer reciept using usb
        curConnectUSB_r?.close();
        // USB connections take the device path without the "/vendor-product" suffix, which
        // connectUSB_r strips before calling here.
        curConnectUSB_r = POSConnect.createDevice(1);
        curConnectUSB_r!!.connect(macAddress, connectListener);
    }

    private fun connectUSB_con_l(macAddress: String) {

        //Connect printer label using usb
        curConnectUSB_l?.close();
        curConnectUSB_l = POSConnect.createDevice(1);
        curConnectUSB_l!!.connect(macAddress, connectListener_l);
    }


    //Conection to printer
    //Step1	:Set printer information to form setting
    //Step2	:Show wait message to connect (Printer Name)
    private fun connectBt_r(macAddress: String, printer_name: String) {
        //Save information before connect
        set_lb_connect_r(macAddress, printer_name, "BLU");
        // The labels and fields are updated before the Bluetooth check, so the form shows the
        // chosen device even when the connect stops because the adapter is disabled.
        lb_printer_state("ESC", "Reciept Conneting...");

        //Ensure Bluetooth was enable;
        if (!ensureBluetoothEnabled()) {
            return;
        }

        connectBt_con_r(macAddress);
    }

    //Conection to printer
    //Step1	:Set printer information to form setting
    //Step2	:Show wait message to connect (Printer Name)
    private fun connectBt_l(macAddress: String, printer_name: String) {
        //Save information before connect
        set_lb_connect_l(macAddress, printer_name, "BLU");
        lb_printer_state("LABEL", "Label Conneting...");

        //Ensure Bluetooth was enable;
        if (!ensureBluetoothEnabled()) {
            return;
        }

        connectBt_con_l(macAddress);
    }


    /**
     * Connects the receipt printer over USB from a stored value of the form
     * "<deviceName>/<vendor-product>".
     */
    private fun connectUSB_r(macAddress: String, printer_name: String) {

        //Save information before connect
        set_lb_connect_r(macAddress, printer_name, "USB");
        lb_printer_state("ESC", "Reciept Conneting...");

        //Drop the "/vendor-product" part from the stored path
        var usb_path_with_device: String = macAddress
        var device_id: String = split_device_from_usb_path(usb_path_with_device);
        // dropLast removes the id and its slash. "/dev/bus/usb/001/002/1234-5678" has an id of
        // length 9, so 10 characters go and "/dev/bus/usb/001/002" remains. The value must carry
        // the suffix: without one the id is "" and the last character of the path is still
        // dropped.
        val print_mac: String = usb_path_with_device.dropLast(device_id.length + 1)

        Log.i("APP:", "device print_mac_r=" + print_mac + " usb_path_with_device=" + usb_path_with_device)

        connectUSB_con_r(print_mac);

    }


    /**
     * Label-printer version of connectUSB_r, with the same suffix stripping.
     */
    private fun connectUSB_l(macAddress: String, printer_name: String) {

        //Save information before connect
        set_lb_connect_l(macAddress, printer_name, "USB");
        lb_printer_state("LABEL", "Label Conneting...");

        var usb_path_with_device: String = macAddress
        var device_id: String = split_device_from_usb_path(usb_path_with_device);
        val print_mac: String = usb_path_with_device.dropLast(device_id.length + 1);

        Log.i("APP:", "device print_mac_l=" + print_mac + " usb_path_with_device=" + usb_path_with_device)

        connectUSB_con_l(print_mac);

    }


    //Set printer information to form setting
    private fun set_lb_connect_r(macAddress: String, printer_name: String, conection_type: String) {
        // Fills the receipt form and labels for a new connection and sets con_type_r; nothing is
        // stored until save_setting runs.
        txt_print_name_recipet.setText(printer_name)
        txt_print_mac_recipet.setText(macAddress)
        txt_con_type_reciept.setText(conection_type)
        lb_printer_name_r.text = printer_name
        lb_printer_mac_r.text = macAddress
        lb_printer_state_r.text = "Reciept Conneting..."

        device_connected = "ESC"
        con_type_r = conection_type
    }

    //Set printer information to form setting
    private fun set_lb_connect_l(macAddress: String, printer_name: String, conection_type: String) {

        // Label counterpart of set_lb_connect_r; again, nothing is stored until save_setting runs.
        txt_print_name_label.setText(printer_name)
        txt_print_mac_label.setText(macAddress)
        txt_con_type_label.setText(conection_type)

        lb_printer_name_l.text = printer_name
        lb_printer_mac_l.text = macAddress
        lb_printer_state_l.text = "Label Conneting..."

        device_connected = "LABEL"
        con_type_l = conection_type
    }

    //Re-establish connection Label/Reciept
    fun switch_printer_connection(printer_mode: String, rescan_USB: String = "FIX") {

        // Reconnects one printer from its form fields. "N/A", the get_setting default for an
        // unsaved address, marks the printer as Not Set; otherwise USB or Bluetooth is chosen by
        // con_type_r or con_type_l. Only the value "RESCAN" looks the USB device up again; any
        // other value, including the default "FIX", reuses the stored path.
        if (printer_mode == "ESC") {
            //Connecting to Setting
            var printer_name_r: String = txt_print_name_recipet.text.toString();
            val print_mac_r: String = txt_print_mac_recipet.text.toString();

            if (print_mac_r != "N/A") {

                //Save information before connect
                lb_printer_state("ESC", "Reciept Connecting..")
                var print_USB_path_r = "";
                if (con_type_r == "USB") {
                    //Connect to USB printer

                    var usb_path_with_device: String = print_mac_r
                    var device_id: String = split_device_from_usb_path(usb_path_with_device);

                    if (rescan_USB == "RESCAN") {
                        val findUSB = getUsbDevice_reconnect(usb_path_with_device);

                        // When the device is found at a new path, the stored ids are appended
                        // again: "/dev/bus/usb/001/005" plus "1234-5678" gives
                        // "/dev/bus/usb/001/005/1234-5678". If nothing matches, the stored value
                        // is tried as it is.
                        print_USB_path_r = if (findUSB != "") findUSB + "/" + device_id else print_mac_r;

                    } else {

                        //Set path // new path or new USB setup
                        print_USB_path_r = print_mac_r;
                    }


                    // The rebuilt value passes through connectUSB_r, which writes it into the
                    // form, so a later save keeps the new path.
                    connectUSB_r(print_USB_path_r, printer_name_r);

                } else {
                    //Connect to Bluetooth printer
                    connectBt_r(print_mac_r, printer_name_r);
                }

                Log.i("APP:", "device_connected=" + device_connected + " print_mac_r=" + print_mac_r)
            } else {
                // No address is stored, so nothing connects and the receipt status shows Not Set.
                lb_printer_state_r.text = "Not Set"

            }

        } else if (printer_mode == "LABEL") {
            //Connecting to Setting
            var printer_name_l: String = txt_print_name_label.text.toString();
            val print_mac_l: String = txt_print_mac_label.text.toString();

            if (print_mac_l != "N/A") {

                //Save information before connect
                lb_printer_state("LABEL", "Label Connecting...")

                var print_USB_path_l = "";
                if (con_type_l == "USB") {
                    //Connect to USB printer

                    var usb_path_with_device: String = print_mac_l
                    var device_id: String = split_device_from_usb_path(usb_path_with_device);

                    if (rescan_USB == "RESCAN") {
                        val findUSB = getUsbDevice_reconnect(usb_path_with_device);

                        // Same path rebuild as in the receipt branch, using the label printer's
                        // stored ids.
                        print_USB_path_l = if (findUSB != "") findUSB + "/" + device_id else print_mac_l;

                    } else {

                        //Set path // new path or new USB setup
                        print_USB_path_l = print_mac_l;
                    }


                    connectUSB_l(print_USB_path_l, printer_name_l);

                } else {
                    connectBt_l(print_mac_l, printer_name_l);
                }

                Log.i("APP:", "device_connected=" + device_connected + " print_mac_r=" + print_mac_l)
            } else {
                lb_printer_state_l.text = "Not Set"

            }

        }
    }


    //Connection Callback Code
    private val connectListener = IPOSListener { code, msg ->
        when (code) {
            // Receipt connection events from the printer SDK, handled by code. Code 1 shows the
            // form's printer name as the receipt status.
            1 -> {
                //reciept connected
                var printer_name_r: String = txt_print_name_recipet.text.toString();

                lb_printer_state("ESC", printer_name_r);
                Log.i("App:", "Connect Success")
            }

            // Code 2 leaves the printer idle with No Printer shown; no retry is made.
            2 -> {
                lb_printer_state("ESC", "No Printer");
                Log.i("App:", "Connect Fail")
            }

            // Code 3 starts a reconnect from the form, then overwrites the Connecting status with
            // No Printer until a later event reports success.
            3 -> {
                //Reconnect printer
                switch_printer_connection("ESC")
                lb_printer_state("ESC", "No Printer")

                Log.i("App:", "Reciept Send Fail")
            }

            // Code 4 reconnects without resetting the status, so it shows the Connecting text that
            // switch_printer_connection set.
            4 -> {
                //Reconnect printer
                switch_printer_connection("ESC");

                Log.i("App:", "Connect Interrupt Reciept-> print_mode=" + print_mode + " device_connected=" + device_connected)
            }

            // Codes 5 and 6 are only logged; a USB attach or detach causes no reconnect here.
            5 -> {
                Log.i("App:", "USB Attached")
            }

            6 -> {
                Log.i("App:", "USB Detached")
            }
        }
    }


    //Connection Callback Code
    private val connectListener_l = IPOSListener { code, msg ->
        when (code) {
            // Label counterpart of connectListener, with the same handling for each code.
            1 -> {
                //label connected
                var printer_name_l: String = txt_print_name_label.text.toString();

                lb_printer_state("LABEL", printer_name_l);
                Log.i("App:", "Connect Success")
            }

            2 -> {
                lb_printer_state("LABEL", "No Printer");
                Log.i("App:", "Connect Fail")
            }

            // As for the receipt printer: reconnect first, then show No Printer until a success
            // event arrives.
            3 -> {
                //Reconnect printer
                switch_printer_connection("LABEL");
                lb_printer_state("LABEL", "No Printer")

                Log.i("App:", "Label Send Fail")
            }

            4 -> {
                //Reconnect printer
                switch_printer_connection("LABEL");

                Log.i("App:", "Connect Interrupt LABEL-> print_mode=" + print_mode + " device_connected=" + device_connected)
            }

            5 -> {
                Log.i("App:", "USB Attached")
            }

            6 -> {
                Log.i("App:", "USB Detached")
            }
        }
    }


    /**
     * Last status text of each printer with its "L: " or "R: " prefix, kept so an update from one
     * printer can rebuild the joint line without losing the other's text.
     */
    var string_l = ""
    var string_r = ""

    /**
     * Stores the text for the given mode, shows it on that printer's label and rebuilds
     * txt_printer_state as label part, separator, receipt part. A mode other than ESC or LABEL
     * changes neither part but still rebuilds the line.
     */
    fun lb_printer_state(print_mode: String, set_text: String): String {
        var split_bar: String = "";


        if (print_mode == "ESC") {
            string_r = "R: " + set_text;
            lb_printer_state_r.text = set_text

        } else if (print_mode == "LABEL") {
            string_l = "L: " + set_text;
            lb_printer_state_l.text = set_text
        }


        val print_mac_l: String = txt_print_mac_label.text.toString();
        // The separator depends only on whether a label address is set. With label "N/A" and
        // receipt "Printer A" the line reads "R: Printer A"; with a label address set and a label
        // status of "SV L.Printer" it reads "L: SV L.Printer | R: Printer A".
        if (print_mac_l != "N/A") {
            split_bar = " | "
        }

        val r_string = string_l + split_bar + string_r

        txt_printer_state.text = r_string


        return r_string;
    }


    // Handle the result from the enable Bluetooth request
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the Bluetooth enable request (1001) is handled. The result is reported with a toast
        // and the interrupted action is not retried.
        if (requestCode == 1001) {

            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth enabled successfully
                Toast.makeText(this, "Bluetooth Enabled", Toast.LENGTH_SHORT).show()
            } else {
                // Handle the case when the user did not enable Bluetooth or canceled the request
                Toast.makeText(this, "Bluetooth must be enabled to connect printer", Toast.LENGTH_LONG).show()

            }
        }
    }


    /**
     * Writes each printer's name, address and type from its form, skipping any printer whose
     * address field is empty, and refreshes the main-page summary.
     */
    fun save_setting() {
        //Save Printer mac address for future auto connection
        //Save Printer Reciept

        if (txt_print_mac_recipet.text.toString() != "") {
            editor.putString("print_name_r", txt_print_name_recipet.text.toString())
            editor.putString("print_mac_r", txt_print_mac_recipet.text.toString())
            editor.putString("print_con_type_r", txt_con_type_reciept.text.toString())

            lb_m_reciept_name.text = "Connected(R): " + txt_print_name_recipet.text.toString();
            lb_m_reciept_mac.text = txt_print_mac_recipet.text.toString();
        }


        //Save Printer Label
        if (txt_print_mac_label.text.toString() != "") {
            editor.putString("print_name_l", txt_print_name_label.text.toString())
            editor.putString("print_mac_l", txt_print_mac_label.text.toString())
            editor.putString("print_con_type_l", txt_con_type_label.text.toString())

            lb_m_label_name.text = "Connected(L): " + txt_print_name_label.text.toString();
            lb_m_label_mac.text = txt_print_mac_label.text.toString();
        }

        // apply() commits in the background, but the new values are already visible to get_setting
        // in this process.
        editor.apply()

    }


    //Redy to retive setting
    fun get_setting() {
        // Copies the stored settings into both forms and sets con_type_r and con_type_l. Missing
        // keys give "No Name" and "N/A", and "N/A" in the address field is the marker
        // switch_printer_connection treats as not set. Unsaved form edits are overwritten and both
        // status labels reset to Not Set.
        val print_name_r = sharedPreferences.getString("print_name_r", "No Name")
        val print_mac_r = sharedPreferences.getString("print_mac_r", "N/A")
        val print_con_type_r = sharedPreferences.getString("print_con_type_r", "N/A")

        val print_name_l = sharedPreferences.getString("print_name_l", "No Name")
        val print_mac_l = sharedPreferences.getString("print_mac_l", "N/A")
        val print_con_type_l = sharedPreferences.getString("print_con_type_l", "N/A")


        // Show the values from SharedPreferences
        txt_print_name_recipet.setText(print_name_r)
        txt_print_mac_recipet.setText(print_mac_r)
        lb_printer_name_r.text = txt_print_name_recipet.text.toString()
        lb_printer_mac_r.text = print_mac_r;
        txt_con_type_reciept.setText(print_con_type_r)
        lb_printer_state_r.text = "Not Set"
        // toString() turns the nullable result into a value for the non-null field.
        con_type_r = print_con_type_r.toString();


        lb_m_reciept_name.text = "Connected(R): " + print_name_r
        lb_m_reciept_mac.text = print_mac_r.toString();

        txt_print_name_label.setText(print_name_l)
        txt_print_mac_label.setText(print_mac_l)
        lb_printer_name_l.text = txt_print_name_label.text.toString()
        lb_printer_mac_l.text = print_mac_l
        txt_con_type_label.setText(print_con_type_l)
        lb_printer_state_l.text = "Not Set"
        con_type_l = print_con_type_l.toString();

        Log.i("App:", "printer con_type_r=" + con_type_r + "")
        Log.i("App:", "printer con_type_l=" + con_type_l + "")


        lb_m_label_name.text = "Connected(L): " + print_name_l
        lb_m_label_mac.text = print_mac_l.toString()

        Log.i("APP:", "retrievedText print_name_r =" + print_name_r + " print_mac_r=" + print_mac_r);
    }

    /**
     * Shows the receipt or label form and sets txt_form_mode, which also steers list taps and the
     * test print to that printer.
     */
    fun open_form_printer(open_form: String) {
        //open setting form page.
        txt_form_mode.setText(open_form);
        if (open_form == "ESC") {
            layout_reciept.visibility = View.VISIBLE
            layout_label.visibility = View.GONE

        } else if (open_form == "LABEL") {
            layout_reciept.visibility = View.GONE
            layout_label.visibility = View.VISIBLE

        }

        // The setting menu hides and the second-level form is shown in its place.
        layout_setting_menu.visibility = View.GONE
        layout_secound.visibility = View.VISIBLE
    }


    /**
     * Main page: the setting scroll view and all of its parts are hidden.
     */
    fun open_form_main() {
        //main form page.
        layout_main.visibility = View.VISIBLE

        layout_scroll_secound_menu.visibility = View.GONE;
        layout_app_v.visibility = View.GONE
        layout_setting_menu.visibility = View.GONE
        layout_secound.visibility = View.GONE
    }

    fun open_setting() {
        //setting form page.
        layout_main.visibility = View.GONE

        layout_scroll_secound_menu.visibility = View.VISIBLE;
        layout_app_v.visibility = View.VISIBLE
        layout_setting_menu.visibility = View.VISIBLE
        layout_secound.visibility = View.GONE
    }

    /**
     * Swaps the web page for the retry view; onPageStarted hides the retry view again on each new
     * load.
     */
    fun open_retry_form(show: Boolean) {
        //retry form page.
        if (show) {
            scroll_no_internet.visibility = View.VISIBLE;
            webview_app.visibility = View.GONE
        } else {
            scroll_no_internet.visibility = View.GONE;
            webview_app.visibility = View.VISIBLE
        }
    }

    /**
     * Start-up reconnect. The Timer ticks once per second: the first tick reloads settings and
     * reconnects the receipt printer, the second reconnects the label printer, both with a USB
     * rescan, and then the timer cancels itself. Running them one second apart keeps their USB
     * lookups and toasts separate.
     */
    fun timer_init() {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            var count: Int = 0
            override fun run() {
                Log.i("APP:", "Timer Start " + count + " .....")
                count += 1;

                //check reciept printer first
                if (count == 1) {
                    //Invoke update UI to display status
                    runOnUiThread {
                        // Timer runs on a background thread, so the view reads and connection
                        // calls are moved to the UI thread.
                        get_setting();
                        switch_printer_connection("ESC", "RESCAN")
                    }
                }

                //Schedule for Labelprinter
                if (count == 2) {
                    //Invoke update UI to display status
                    runOnUiThread {
                        switch_printer_connection("LABEL", "RESCAN")
                    }
                }

                // count reaches 2 on the second tick, so exactly two ticks run.
                if (count >= 2) {
                    timer.cancel() //Terminate scheduled
                }

            }
        }, 1000, 1000);//will execute after 1000 ms and then every 1000ms
    }

    /**
     * Creates an empty temporary file named "JPEG_" + timestamp + "_" + a suffix chosen by
     * createTempFile + ".jpg" in the app's external Pictures folder. It throws IOException when
     * the file cannot be created.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        Log.i("APP:", "createImageFile ......." + Environment.DIRECTORY_PICTURES)
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir)
    }

    /**
     * Called from the bridge thread, so the view change is posted to the UI thread.
     */
    fun show_setting() {
        runOnUiThread {
            open_setting()
        }
        Log.i("APP:", "Button Show Menu click")
    }

    //Run a command sent from the web page
    fun web_command(data: String) {
        // Entry point for the page's Android.send and for the test button. data must be JSON with
        // cmd and value; malformed JSON makes Gson throw before any command runs.
        Log.i("APPWEB:", "html=" + data)
        val command: Command = Gson().fromJson(data, Command::class.java)
        Log.i("APP:", "Command: " + command.cmd + ", Value: " + command.value)
        Log.i("APP:", "Command CMD=" + command.cmd)

        when (command.cmd) {
            "print_text" -> {
                //The bridge calls on its own thread: views and print state change on the UI thread
                runOnUiThread { print_command(command.value) }
            }

            "bank_init" -> {
                aba_init()
                Log.i("APP:", "Command value Bank Init")
            }

            "bank_aba" -> {
                // The value carries the body of a JSON object in entity form. For example,
                // &#34;a&#34;:1 decodes to "a":1 and is sent as {"a":1} once the braces are added.
                val cmd_json = "{" + decodeStringJson(command.value) + "}"
                aba_send(cmd_json)
                Log.i("APP:", "Command value=" + cmd_json)
            }

            "bank_aba_cancel" -> {
                // Cancel uses the same decoding before the terminal's cancel-and-resend.
                val cmd_json = "{" + decodeStringJson(command.value) + "}"
                aba_cancel(cmd_json)
                Log.i("APP:", "Command value=" + cmd_json)
            }

            "app_secound_screen" -> {
                // Uses the first non-default display when one exists; on a device with a single
                // screen nothing happens.
                showSecondaryScreen()
                Log.i("APP:", "Command value Show Secound Screen.")
            }

            else -> {
                Log.i("APP:", "Not Found! -> Web Command CMD=" + command.cmd)
            }
        }
    }

    /**
     * Closes all four printer connections, releases the bank terminal and unregisters both
     * receivers registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        curConnect_r?.close()
        curConnect_l?.close()
        curConnectUSB_r?.close()
        curConnectUSB_l?.close()
        aba_close_connection();
        unregisterReceiver(discoveryReceiver)
        unregisterReceiver(pairingRequestReceiver)
    }

    /**
     * Shape of every bridge message: cmd picks the action in web_command, and value carries its
     * payload.
     */
    data class Command(val cmd: String, val value: String)

    class WebAppInterface(private val mContext: Context) {
        @JavascriptInterface
        fun showToast(toast: String) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show()
        }

        /**
         * Android.setting() from the page opens the setting screen through show_setting.
         */
        @JavascriptInterface
        fun setting() {
            (mContext as? MainActivity)?.show_setting()
        }


        /**
         * Android.send(json) passes a command message to web_command on the bridge thread.
         */
        @JavascriptInterface
        fun send(data: String) {
            Log.i("APPWEB:", "postMessage=" + data)
            (mContext as? MainActivity)?.web_command(data)
        }
    }

    //print_command
    var html_temp: String = ""
    /**
     * html_temp holds the decoded page from the last <url_print> or <print_lb>. html_text_mode
     * collects text lines across tags until <END> wraps them into a page. print_web(2) clears both
     * after an ESC print, but a label print clears only html_temp.
     */
    var html_text_mode: String = ""

    //PrinterPagesize
    var paper_size = 560;
    /**
     * paper_size starts at 560; a <paper_size> tag sets 560 for the value 80 and 380 for anything
     * else. A paper_cut of "N" makes the next ESC print skip the cut, after which print_web sets
     * it back to "Y".
     */
    var paper_cut: String = "Y" //Y=use, N=no use

    /**
     * Label settings carried by <print_lb_param>, decoded from JSON and then copied into
     * label_set.
     */
    data class lb_param(val lb_w: Double, val lb_h: Double, val lb_gap: Double, val lb_scale: Double, val lb_copie: Double)

    /**
     * Label settings by index: 0 width, 1 height, 2 gap, 3 scale, 4 copies. A label print reads
     * all five, so a <print_lb_param> tag must arrive first, in this command or an earlier one.
     */
    var label_set: List<Double> = mutableListOf();

    //PrinterMode
    var print_mode: String = "ESC"

    //Height removed from the captured page bitmap
    var adj_h: Int = 0

    /**
     * Runs one print job string tag by tag. split_tag returns the first tag, its value, the next
     * tag, the remaining text and, for page tags, the raw HTML; the loop handles the tag and feeds
     * the remainder back in until nothing is left. Most tags set state (paper size, label size,
     * text lines, printer addresses) or send a direct printer command, and the print itself waits
     * for webview_print to finish loading.
     */
    fun print_command(data: String) {
        // The appended <END> gives every real tag a following tag, so each value is captured, and
        // it leaves an empty remainder after itself, which ends the loop.
        val data_set = data + "<END>"
        Log.i("APP:", "data=" + data_set)

        // Example: "<paper_size>80<url_print>&lt;b&gt;Hi" plus <END> yields <paper_size> with
        // "80", then <url_print> with html_temp set to "<b>Hi", then <END> with nothing left,
        // where the loop stops.
        var spl_cmd = split_tag(data_set)
        var tage: String = ""
        var tage_value: String = ""
        var tageNext: String = ""
        var next_string: String = ""

        var l: Int = 0;
        while (true) {
            tage = spl_cmd[0][0]
            tage_value = spl_cmd[0][1]
            tageNext = spl_cmd[0][2]
            next_string = spl_cmd[0][3]

            // Tag values lose every @@n marker, so "80@@n" still equals "80" and a trimmed address
            // contains no line breaks. Page HTML instead keeps the markers as line breaks through
            // decodeStringJson.
            tage_value = replace_string_no_nr(tage_value)

            // html_temp changes only when a page tag brought non-empty HTML; otherwise the last
            // page stays.
            if (spl_cmd[0][4] != "") html_temp = decodeStringJson(spl_cmd[0][4])

            when (tage) {
                "<alert_beep>" -> {
                    // Rebuilds printer_r on the current receipt connection before sending this
                    // tag's raw byte sequence.
                    printer_r = POSPrinter((if (con_type_r == "USB") curConnectUSB_r else curConnect_r)).also {
                        POSConnect.init(this)
                    }
                    printer_r!!.sendData(byteArrayOf(0x1B, 0x42, 0x05, 0x02))
                    Log.i("App:", "<alert_beep> alet beep start..........")
                }

                "<set_printer_addr>" -> {
                    //SET Reciept Printer
                    Log.i("App:", "Set printer id from online")

                    // The page can set the receipt printer's address: the form is filled, saved
                    // and reloaded, then a Bluetooth connect starts. Saving before get_setting
                    // matters, because get_setting reloads the form from preferences and would
                    // otherwise drop the new address.
                    var printer_name = "SV Printer"
                    val mac_addr = tage_value.trim()

                    txt_print_name_recipet.setText(printer_name)
                    txt_print_mac_recipet.setText(mac_addr)
                    save_setting()
                    get_setting()//reload setting form

                    connectBt_r(mac_addr, printer_name);

                }

                "<set_lb_printer_addr>" -> {
                    //SET Label Printer
                    Log.i("App:", "Set label printer id from online")

                    var printer_name = "SV L.Printer"
                    val mac_addr = tage_value.trim()

                    txt_print_name_label.setText(printer_name)
                    txt_print_mac_label.setText(mac_addr)
                    save_setting()
                    get_setting()//reload setting form

                    connectBt_l(mac_addr, printer_name);

                }

                "<print_lb_param>" -> {
                    // The value arrives entity-encoded, and decoding restores the braces and
                    // quotes. For example, &#123;&#34;lb_w&#34;:&#34;30&#34;...&#125; becomes
                    // {"lb_w":"30",...}, which Gson maps onto lb_param.
                    val param = decodeStringJson(tage_value)
                    val lb_set: lb_param = Gson().fromJson(param, lb_param::class.java)
                    label_set = mutableListOf<Double>(lb_set.lb_w, lb_set.lb_h, lb_set.lb_gap, lb_set.lb_scale, lb_set.lb_copie);
                    Log.i("APP:", "-->Labal param test LB_H=" + label_set[0]);
                }

                //Putmode (ESC mode)
                "<url_print>" -> {
                    // This tag only loads the page; webview_print's onPageFinished then starts the
                    // actual print in ESC mode.
                    print_mode = "ESC"
                    runOnUiThread {
                        webview_print.loadDataWithBaseURL(null, html_temp, "text/html", "UTF-8", null)
                        if (html_temp != "") {
                            Log.i("App:", "<url_print> htmlContent= have data")
                        } else {
                            Log.i("App:", "<url_print> htmlContent= No Data")
                        }
                    }

                }

                //PageSize for print only
                "<paper_size>" -> {
                    // The value 80 selects 560; any other value, such as 58, selects 380.
                    paper_size = 380
                    if (tage_value == "80") paper_size = 560
                }

                //Setting text mode
                "<en_big>",
                "<kh_big>" -> {
                    // Big text becomes an <h2> line and normal text a plain line. English and
                    // Khmer tags are handled alike, and the lines wait in html_text_mode until
                    // <END>.
                    tage_value = tage_value.trim()
                    html_text_mode += "<h2>" + tage_value + "<br></h2>\n"
                }

                "<en_normal>",
                "<kh_normal>" -> {
                    tage_value = tage_value.trim()
                    html_text_mode += tage_value + "<br>\n"
                }

                //Print in ESC MODE
                "<END>" -> {
                    Log.i("App:", "<textmode> htmlContent= " + html_text_mode)
                    // If no text lines were collected, <END> does nothing, leaving any page from
                    // <url_print> or <print_lb> to print alone.
                    if (html_text_mode != "") {
                        print_mode = "ESC"
                        // The narrower 380 paper gets a larger relative font: 6vw instead of 4vw.
                        var font_size = "font-size: 4vw;"
                        if (paper_size == 380) {
                            font_size = "font-size: 6vw;"
                        }

                        // A local html_temp shadows the field, so a page stored by a page tag in
                        // the field is left as it was. The Hanuman font is loaded from the app
                        // assets so Khmer text renders in the capture.
                        val html_temp =
                            "<!doctype html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>Untitled Document</title>\n<style>@font-face {font-family: 'Hanuman';src: url('file:///android_asset/Hanuman-Regular.ttf');}body {font-family: 'Hanuman';}</style></head><body style=\"" + font_size + " padding-bottom: 2vw;\">\n" +
                                    html_text_mode +
                                    "<br></body>\n</html>\n"

                        runOnUiThread {
                            webview_print.loadDataWithBaseURL(null, html_temp, "text/html", "UTF-8", null)
                            if (html_temp != "") Log.i("App:", "-->htmlContent=" + html_temp) else Log.i("App:", "-->htmlContent= No Data")
                        }
                    }
                }

                //Putmode (LABEL mode)
                "<print_lb>" -> {
                    // Same load as <url_print>, but it switches print_mode to LABEL, so print_web
                    // sends the capture to the TSC printer using the label_set sizes.
                    print_mode = "LABEL"
                    runOnUiThread {
                        webview_print.loadDataWithBaseURL(null, html_temp, "text/html", "UTF-8", null)
                        if (html_temp != "") {
                            Log.i("App:", "<url_print> htmlContent= have data")
                        } else {
                            Log.i("App:", "<url_print> htmlContent= No Data")
                        }
                    }
                }

                //Cut Paper
                "<cut>" -> paper_cut = "Y"

                //Cash Box
                "<open_cash>" -> {
                    // Opens the cash box through a printer_r rebuilt on the current receipt
                    // connection. This happens at once, before any page prints.
                    printer_r = POSPrinter((if (con_type_r == "USB") curConnectUSB_r else curConnect_r)).also {
                        POSConnect.init(this)
                    }
                    printer_r!!.openCashBox(0)

                }

                "<feed>" -> {}

                "<cam_barcode>" -> {}

                "<set_active_scr>" -> {}
            }

            //End when cmd not more
            if (next_string == "" || l == 100) break
            // The counter stops the loop after 101 tags even if the remainder never empties.
            l++
            spl_cmd = split_tag(next_string)

        }

    }

    //Split the first tag, its value and the rest of the string
    fun split_tag(str: String): MutableList<MutableList<String>> {
        // Splits off the earliest known tag in str and returns one row: [tag, value up to the next
        // tag, that next tag, the text from the next tag on, the value again when the tag is
        // <url_print> or <print_lb> and "" otherwise]. Text before the first tag is dropped. For
        // "<cut>x<feed>y" the row is ["<cut>", "x", "<feed>", "<feed>y", ""].
        var result_cmd_data: MutableList<MutableList<String>> = mutableListOf()

        var firstIndex = -1
        var resultTag = ""
        var resultValue = ""
        var resultTagNext = ""
        var restultString = ""
        var restultStringNext = ""
        var html_result = ""

        // Find index of next tag
        var endIndex = str.length
        // Every tag in this list ends the previous tag's value, including tags print_command
        // ignores, such as <feed>. A value therefore cannot contain one of these strings
        // literally, which is why page HTML travels as &lt; and &gt; and is decoded later.
        var printTags = listOf(
            "<en_big>",
            "<en_normal>",
            "<kh_big>",
            "<kh_normal>",
            "<feed>",
            "<cut>",
            "<open_cash>",
            "<END>",
            "<print_lb>",
            "<url_print>",
            "<paper_size>",
            "<print_lb_param>",
            "<cam_barcode>",
            "<set_printer_addr>",
            "<set_lb_printer_addr>",
            "<set_active_scr>",
            "<alert_beep>",
        )

        for (i in 0..printTags.size - 1) {
            var nextIndex = str.indexOf(printTags[i])
            // Keeps the smallest index that is not -1. The first pass always takes the first tag's
            // index, even -1, so a missing tag is overwritten by any later tag that is found.
            if ((firstIndex >= nextIndex && nextIndex > -1) || firstIndex < 0) {
                firstIndex = nextIndex
                resultTag = printTags[i]
            }
        }

        // The value and the rest are searched only after the tag, so a repeat of the same tag
        // further on is found as the next tag.
        restultString = str.substring(firstIndex + resultTag.length, endIndex)
        endIndex = restultString.length

        //take "resultValue" up to the nearest next tag
        var go_check = -1
        for (i in 0..printTags.size - 1) {
            var nextIndex = restultString.indexOf(printTags[i])

            if (nextIndex > -1) {
                //First check matching
                if (go_check == -1) go_check = nextIndex

                // go_check tracks the closest next tag seen so far. With no next tag, the value
                // and next tag stay "" and the whole remainder is returned as the rest.
                if (go_check >= nextIndex) {
                    resultValue = restultString.substring(0, nextIndex)
                    resultTagNext = printTags[i]
                    go_check = nextIndex
                }
            }

            Log.i("APP:", "Check next tage " + printTags[i] + ": i=" + i + " nextIndex=" + nextIndex + " resultValue=" + resultValue)
        }

        //set value string on dual tage
        restultStringNext = restultString.substring(resultValue.length, restultString.length)
        Log.i("APP:", "1-TAGE: " + resultTag + " Value= " + resultValue + " [resultTagNext=" + resultTagNext + " restultString=" + restultStringNext + " ]")

        if (resultTag == "<url_print>" || resultTag == "<print_lb>") {
            Log.i("APP:", "match URL Print....")
            html_result = resultValue
        }

        result_cmd_data.add(mutableListOf(resultTag, resultValue, resultTagNext, restultStringNext, html_result))

        return result_cmd_data
    }

    fun replace_stringN(string_: String): String {
        return string_.replace("@@n", "\n\r", false)
    }

    /**
     * Tag values drop the marker entirely instead of turning it into a line break.
     */
    fun replace_string_no_nr(string_: String): String {
        return string_.replace("@@n", "", false)
    }

    fun decodeStringJson(printStr: String): String {
        //find replace: entities back to characters
        var replaceString = printStr

        var find: List<String> = mutableListOf(
            "<",
            ">",
            "",
            "\"",
            "'",
            "{",
            "}",
        )

        var replace: List<String> = mutableListOf(
            "&lt;",
            "&gt;",
            "",
            "&#34;",
            "&#39;",
            "&#123;",
            "&#125;",

            )

        // The entities are used as regular expressions. None of the current ones contains a
        // metacharacter, but a new entry with a character such as '.' or '(' would need escaping.
        for (i in replace.indices) {
            val regex = replace[i].toRegex()
            replaceString = replaceString.replace(regex, find[i])

        }

        //"@@n" to new line
        replaceString = replace_stringN(replaceString)

        return replaceString
    }


    //print_check = 1: prepare the printer for the loaded page
    //print_check = 2: capture the page as bitmap and print it
    fun print_web(print_check: Int) {
        // Renders and prints the page loaded in webview_print. Both steps measure the content and
        // lay out the container and WebView at that size before drawing into a bitmap. Step 1 then
        // builds the printer object for print_mode on the USB or Bluetooth connection chosen by
        // con_type; step 2 prints the darkened bitmap through printer_r or printer_l, relying on
        // step 1 having built them, and clears the job's page state.
        Log.i("App:", "Capture Screen View...")

        //Measure webview content size
        webview_print.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        // Get the measured width and height of the WebView
        val wb_w = webview_print.measuredWidth
        var wb_h = webview_print.measuredHeight

        if (print_mode == "ESC" && print_check == 2) {
            adj_h = 0;
        } else if (print_mode == "LABEL" && print_check == 2) {
            adj_h = 0;
        }

        layout_webprint.layout(0, 0, wb_w, wb_h)

        Log.i("App: ", "Webview W=" + wb_w + " H=" + wb_h + " Print_mode=" + print_mode)

        //Put screen to write bitmap;
        webview_print.layout(0, 0, wb_w, wb_h)


        var pageBitmap: Bitmap? = null
        // With a zero width or height, no bitmap is drawn and adjustedBitmap stays null.
        if (wb_w > 0 && wb_h > 0) {
            pageBitmap = Bitmap.createBitmap(wb_w, wb_h - adj_h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(pageBitmap)
            webview_print.draw(canvas)
        }

        //Adjust brightness for printing;
        val brightnessFactor = 0.6f // Adjust this factor to increase or decrease brightness
        // Each colour channel is scaled by 0.6: white at 255 becomes 153 and a grey of 100 becomes
        // 60.
        var adjustedBitmap = pageBitmap?.let { adjustBrightness(it, brightnessFactor) }

        // Step 1 rebuilds the printer object so it follows the connection that is current when the
        // page finished loading.
        if (print_check == 1) {

            if (print_mode == "ESC") {

                printer_r = POSPrinter((if (con_type_r == "USB") curConnectUSB_r else curConnect_r)).also {
                    POSConnect.init(this)
                }

            } else if (print_mode == "LABEL") {

                printer_l = TSCPrinter((if (con_type_l == "USB") curConnectUSB_l else curConnect_l)).also {
                    POSConnect.init(this)
                }
            }
        }

        //Print receipt
        if (print_check == 2 && print_mode == "ESC") {
            // Clearing the page and the text lines after the capture means the next job starts
            // with no leftover lines.
            html_temp = ""
            html_text_mode = ""

            // The container shrinks back to 20 px high once the bitmap exists.
            layout_webprint.layout(0, 0, wb_w, 20)

            //Check paper cut
            if (paper_cut == "N") {
                // A paper_cut of "N" skips the cut for this one print and is then reset, so the
                // following print cuts again.
                printer_r?.printBitmap(adjustedBitmap, 1, paper_size)?.feedLine();
                Log.i("App:", "Perform Print without cut paper...");
                paper_cut = "Y" //no cut only once, reset

            } else {
                printer_r?.printBitmap(adjustedBitmap, 1, paper_size)?.feedLine()?.cutHalfAndFeed(1);
                Log.i("App:", "Perform Print...");
            }

        } else if (print_check == 2 && print_mode == "LABEL") {
            //Print label
            Log.i("App:", "LABEL Mode...")
            html_temp = ""
            layout_webprint.layout(0, 0, wb_w, 20)

            //label print
            var lb_padding_left = 2;
            var lb_padding_top = 2;

            //Label params
            var lb_w = label_set[0]
            var lb_h = label_set[1]
            var lb_gap = label_set[2]
            var lb_scale = label_set[3].toInt()
            var lb_copie = label_set[4].toInt()

            // Size and gap come from label_set; with the sample parameters this is 30 by 20 with a
            // gap of 20, scale 220 and 1 copy. label_set must already hold five values, or the
            // index reads above throw.
            printer_l?.sizeMm(lb_w, lb_h)?.gapMm(lb_gap, 0.0)?.cls()?.bitmap(lb_padding_top, lb_padding_left, 0, lb_scale, adjustedBitmap)?.print(lb_copie)

        }
    }

    /**
     * Returns a new bitmap of the same size and config, drawn through a colour matrix that
     * multiplies red, green and blue by brightnessFactor and keeps alpha. The original bitmap is
     * left unchanged.
     */
    fun adjustBrightness(originalBitmap: Bitmap, brightnessFactor: Float): Bitmap {
        val width = originalBitmap.width
        val height = originalBitmap.height
        val adjustedBitmap = Bitmap.createBitmap(width, height, originalBitmap.config)

        val matrix = ColorMatrix()
        matrix.setScale(brightnessFactor, brightnessFactor, brightnessFactor, 1f)

        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(matrix)

        val canvas = Canvas(adjustedBitmap)
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint)

        return adjustedBitmap
    }


    /**
     * Calls the page's global app_callback(name, value). JSONObject.quote turns each argument into
     * a quoted string with quotes and backslashes escaped, so TEST_FUNCTION and TEST_DATA become
     * app_callback("TEST_FUNCTION", "TEST_DATA"); and a JSON reply from the bank terminal arrives
     * as a single string argument.
     */
    fun send_to_webview(js_fun_name: String, js_fun_value: String) {

        //Quote the arguments as JS string literals
        val javascriptFunction = "app_callback(" + JSONObject.quote(js_fun_name) + ", " + JSONObject.quote(js_fun_value) + ");"

        // WebView methods must run on the UI thread; posting the call lets callers on any thread
        // use this method.
        webview_app.post {
            // Execute the JavaScript function within the WebView
            webview_app.evaluateJavascript(javascriptFunction, null)
        }

        Log.i("APP:", "Call JS function in webview from app javascriptFunction=" + javascriptFunction)

    }

    //for tage back button to webview
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through the shop page's history first; when there is no history, the activity
        // handles the key as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview_app.canGoBack()) {
            webview_app.goBack()
            return true
        }
        Log.i("App:", "KeyDown press....")
        return super.onKeyDown(keyCode, event)
    }


    //Customer second screen
    private var secondaryScreen: SecondaryScreen? = null

    private fun showSecondaryScreen() {
        val displayManager = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val displays = displayManager.displays

        // Iterate through the displays and find the secondary display
        for (display in displays) {
            if (display.displayId != Display.DEFAULT_DISPLAY) {
                showPresentation(display)
                break
            }
        }
    }

    private fun showPresentation(display: Display) {
        runOnUiThread {
            // Each call creates a new SecondaryScreen and keeps only the latest reference.
            secondaryScreen = SecondaryScreen(this, display)
            secondaryScreen?.show()
        }
    }


    //ABA bank POS payment
    fun aba_init(){

        //use callbacks
        posUsbConnector.initialize(object : PosUsbConnectionCallback {
            // Every terminal event goes back to the page as app_callback("BANK_ABA_RESPOND",
            // json). Errors and timeouts use a JSON object with STATUS and description built here.
            override fun onOperationError(error: Throwable) {
                Log.i("APP:", "Error: --ABA" + error)
                var data: String = "{\"STATUS\":\"Error\", \"description\":\"ABA Operation Error: " + error + "\"}"
                send_to_webview("BANK_ABA_RESPOND", data)
            }

            override fun onOperationTimeOut() {
                var data: String = "{\"STATUS\":\"Timeout\", \"description\":\"ABA Operation Timeout.\"}"
                send_to_webview("BANK_ABA_RESPOND", data)
            }

            // The terminal's reply string is passed on unchanged.
            override fun onReceivedResponseFromPosTerminal(data: String) {
                send_to_webview("BANK_ABA_RESPOND", data)
            }

            // While the terminal is waiting, nothing is sent to the page.
            override fun onWaitingResponseFromPosTerminal() {
            }

            // An attach or detach reports STATUS as USB_Attached or USB_Detached; the description
            // text is the same for both.
            override fun onUsbAttachedOrDetached(usbDevice: UsbDevice?, isAttached: Boolean) {
                Log.i("APP:", "USB: --ABA")
                var usb_state: String = "USB_Detached";
                if(isAttached) usb_state = "USB_Attached"

                var data: String = "{\"STATUS\":\"" + usb_state + "\", \"description\":\"ABA Therminal Connected.\"}"
                send_to_webview("BANK_ABA_RESPOND", data)
            }
        })
    }

    /**
     * Sends the JSON request to the terminal with a 60000 ms timeout. The answer comes back
     * through the callbacks registered in aba_init.
     */
    fun aba_send(json_cmd : String ){

        val timeout = 60000L
        posUsbConnector.sendTransaction(json_cmd, timeout)

    }

    /**
     * Stops waiting for the current terminal response, then sends the given request with the same
     * 60 s timeout.
     */
    fun aba_cancel(json_cmd : String ){

        val timeout = 60000L
        posUsbConnector.cancelWaitingPosTerminal()
        posUsbConnector.sendTransaction(json_cmd, timeout)

        Log.i("APP:",  "ABA Cancel")

    }

    /**
     * Releases the terminal connector; called from onDestroy.
     */
    fun aba_close_connection(){
        //close connection
        posUsbConnector.release()
    }

}
