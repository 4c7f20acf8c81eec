/*
 * Wraps the views of the activity_main layout in one object, so callers reach each view through a
 * typed final field instead of repeated lookups. Creation runs one way: either inflate overload
 * builds the tree from R.layout.activity_main and hands its root to bind, or a caller that already
 * holds the tree calls bind directly. bind looks up each required child by resource id, stops at
 * the first one absent, and calls the private constructor only when every lookup succeeded.
 * Instances keep nothing but these references, so a binding stays tied to the one tree it was
 * built from.
 */
package com.system.khchange.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.system.khchange.R;

/**
 * The constructor is private, so the static inflate and bind methods are the only way to obtain an
 * instance; the annotation silences unused warnings for fields that no caller happens to read.
 */
@SuppressWarnings("unused")
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top view of the bound tree, returned by getRoot; bind casts the incoming view to LinearLayout,
   * so the layout's root element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is set once in the constructor from its matching lookup in bind and is
   * never null afterwards, because bind throws instead of constructing when any lookup fails.
   */
  @NonNull
  public final Button btnAppSetting;

  @NonNull
  public final Button btnCallJs;

  @NonNull
  public final Button btnCapture;

  @NonNull
  public final Button btnHideMenu;

  @NonNull
  public final Button btnLoadList;

  @NonNull
  public final Button btnPrintTestReceipt;

  @NonNull
  public final Button btnSaveSetting;

  @NonNull
  public final Button btnScan;

  /**
   * Typed as FrameLayout although the name reads like a button; bind assigns the lookup result to
   * a FrameLayout variable, so the layout must declare a FrameLayout or subclass under this id or
   * a ClassCastException follows.
   */
  @NonNull
  public final FrameLayout btnSetLabel;

  @NonNull
  public final FrameLayout btnSetReciept;

  @NonNull
  public final Button btnShowManu;

  @NonNull
  public final Button btnTryConnect;

  @NonNull
  public final Button button;

  @NonNull
  public final Button button2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imgPrinterL;

  @NonNull
  public final ImageView imgPrinterR;

  @NonNull
  public final TextView labelPageError;

  @NonNull
  public final TextView lbPrinterMacL;

  @NonNull
  public final TextView lbPrinterMacR;

  @NonNull
  public final TextView lbPrinterNameL;

  @NonNull
  public final TextView lbPrinterNameR;

  @NonNull
  public final TextView lbPrinterStateL;

  @NonNull
  public final TextView lbPrinterStateR;

  @NonNull
  public final LinearLayout linearAppV;

  @NonNull
  public final LinearLayout linearLabel;

  /**
   * Same object as rootView: bind fills it by casting the root rather than by an id lookup.
   */
  @NonNull
  public final LinearLayout linearLayoutMain;

  @NonNull
  public final LinearLayout linearMain;

  @NonNull
  public final LinearLayout linearReciept;

  @NonNull
  public final LinearLayout linearSecound;

  @NonNull
  public final LinearLayout linearSettingMenu;

  @NonNull
  public final ListView listview;

  @NonNull
  public final TextView mLabelMac;

  @NonNull
  public final TextView mLabelName;

  @NonNull
  public final TextView mReciptMac;

  @NonNull
  public final TextView mReciptName;

  @NonNull
  public final RelativeLayout relatLayout;

  @NonNull
  public final ScrollView scrollNoInternet;

  @NonNull
  public final ScrollView scrollSecoundMenu;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final EditText txtBluetoohMacLabel;

  @NonNull
  public final EditText txtBluetoohMacReciept;

  @NonNull
  public final EditText txtBluetoothNameLabel;

  @NonNull
  public final EditText txtBluetoothNameReciept;

  @NonNull
  public final EditText txtConTypeLabel;

  @NonNull
  public final EditText txtConTypeReciept;

  @NonNull
  public final EditText txtFormMode;

  @NonNull
  public final TextView txtPrinterState;

  @NonNull
  public final TextView txtTitle;

  /**
   * Two distinct WebView instances come from the ids webview_app and webview_print, so each keeps
   * its own page and settings.
   */
  @NonNull
  public final WebView webviewApp;

  @NonNull
  public final WebView webviewPrint;

  /**
   * Only bind calls this, and only after every lookup returned non-null; the argument list in bind
   * must follow this parameter order exactly, since many parameters share a type and a swap would
   * compile yet wire the wrong view to a field.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button btnAppSetting,
      @NonNull Button btnCallJs, @NonNull Button btnCapture, @NonNull Button btnHideMenu,
      @NonNull Button btnLoadList, @NonNull Button btnPrintTestReceipt,
      @NonNull Button btnSaveSetting, @NonNull Button btnScan, @NonNull FrameLayout btnSetLabel,
      @NonNull FrameLayout btnSetReciept, @NonNull Button btnShowManu, @NonNull Button btnTryConnect,
      @NonNull Button button, @NonNull Button button2, @NonNull ImageView imageView3,
      @NonNull ImageView imageView4, @NonNull ImageView imageView5, @NonNull ImageView imgPrinterL,
      @NonNull ImageView imgPrinterR, @NonNull TextView labelPageError,
      @NonNull TextView lbPrinterMacL, @NonNull TextView lbPrinterMacR,
      @NonNull TextView lbPrinterNameL, @NonNull TextView lbPrinterNameR,
      @NonNull TextView lbPrinterStateL, @NonNull TextView lbPrinterStateR,
      @NonNull LinearLayout linearAppV, @NonNull LinearLayout linearLabel,
      @NonNull LinearLayout linearLayoutMain, @NonNull LinearLayout linearMain,
      @NonNull LinearLayout linearReciept, @NonNull LinearLayout linearSecound,
      @NonNull LinearLayout linearSettingMenu, @NonNull ListView listview, @NonNull TextView mLabelMac,
      @NonNull TextView mLabelName, @NonNull TextView mReciptMac, @NonNull TextView mReciptName,
      @NonNull RelativeLayout relatLayout, @NonNull ScrollView scrollNoInternet,
      @NonNull ScrollView scrollSecoundMenu, @NonNull TextView textView,
      @NonNull TextView textView10, @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull TextView textView4, @NonNull TextView textView5, @NonNull TextView textView6,
      @NonNull TextView textView8, @NonNull TextView textView9, @NonNull EditText txtBluetoohMacLabel,
      @NonNull EditText txtBluetoohMacReciept, @NonNull EditText txtBluetoothNameLabel,
      @NonNull EditText txtBluetoothNameReciept, @NonNull EditText txtConTypeLabel,
      @NonNull EditText txtConTypeReciept, @NonNull EditText txtFormMode,
      @NonNull TextView txtPrinterState, @NonNull TextView txtTitle, @NonNull WebView webviewApp,
      @NonNull WebView webviewPrint) {
    // Plain assignments with no checks; the @NonNull annotations document the contract but are not
    // enforced at run time.
    this.rootView = rootView;
    this.btnAppSetting = btnAppSetting;
    this.btnCallJs = btnCallJs;
    this.btnCapture = btnCapture;
    this.btnHideMenu = btnHideMenu;
    this.btnLoadList = btnLoadList;
    this.btnPrintTestReceipt = btnPrintTestReceipt;
    this.btnSaveSetting = btnSaveSetting;
    this.btnScan = btnScan;
    this.btnSetLabel = btnSetLabel;
    this.btnSetReciept = btnSetReciept;
    this.btnShowManu = btnShowManu;
    this.btnTryConnect = btnTryConnect;
    this.button = button;
    this.button2 = button2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.imgPrinterL = imgPrinterL;
    this.imgPrinterR = imgPrinterR;
    this.labelPageError = labelPageError;
    this.lbPrinterMacL = lbPrinterMacL;
    this.lbPrinterMacR = lbPrinterMacR;
    this.lbPrinterNameL = lbPrinterNameL;
    this.lbPrinterNameR = lbPrinterNameR;
    this.lbPrinterStateL = lbPrinterStateL;
    this.lbPrinterStateR = lbPrinterStateR;
    this.linearAppV = linearAppV;
    this.linearLabel = linearLabel;
    this.linearLayoutMain = linearLayoutMain;
    this.linearMain = linearMain;
    this.linearReciept = linearReciept;
    this.linearSecound = linearSecound;
    this.linearSettingMenu = linearSettingMenu;
    this.listview = listview;
    this.mLabelMac = mLabelMac;
    this.mLabelName = mLabelName;
    this.mReciptMac = mReciptMac;
    this.mReciptName = mReciptName;
    this.relatLayout = relatLayout;
    this.scrollNoInternet = scrollNoInternet;
    this.scrollSecoundMenu = scrollSecoundMenu;
    this.textView = textView;
    this.textView10 = textView10;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.txtBluetoohMacLabel = txtBluetoohMacLabel;
    this.txtBluetoohMacReciept = txtBluetoohMacReciept;
    this.txtBluetoothNameLabel = txtBluetoothNameLabel;
    this.txtBluetoothNameReciept = txtBluetoothNameReciept;
    this.txtConTypeLabel = txtConTypeLabel;
    this.txtConTypeReciept = txtConTypeReciept;
    this.txtFormMode = txtFormMode;
    this.txtPrinterState = txtPrinterState;
    this.txtTitle = txtTitle;
    this.webviewApp = webviewApp;
    this.webviewPrint = webviewPrint;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers can use layout-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching; with a null parent LayoutInflater has no
   * container to build LayoutParams for the root from its layout attributes, so whoever later adds
   * the view supplies them.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand below: with attachToRoot true LayoutInflater returns the
    // parent instead of the inflated view, while bind needs the layout's own root; the parent is
    // still passed so the root gets matching LayoutParams.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView is called on null
    // and throws NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind can still throw for a layout lacking a required id, and in the attaching case the view
    // has already been added to parent by then.
    return bind(root);
  }

  /**
   * Walks the tree under rootView once per required id, in field order, and either returns a
   * binding holding every view or throws. Example: if btn_app_setting through btn_save_setting
   * exist but btn_scan does not, the first seven lookups succeed, id is set to R.id.btn_scan, that
   * lookup returns null, the break skips all remaining lookups, and the exception names btn_scan's
   * resource.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // just failed, which the error message needs.
    int id;
    // The label lets any failed check jump past the constructor call to the throw below; leaving
    // the block any other way is impossible because its last statement returns.
    missingId: {
      id = R.id.btn_app_setting;
      // ViewBindings.findChildViewById searches below rootView for the id and returns null when
      // nothing matches; the result type is taken from the variable, so a view of another class
      // under this id fails with ClassCastException rather than null.
      Button btnAppSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnAppSetting == null) {
        break missingId;
      }

      id = R.id.btn_call_js;
      Button btnCallJs = ViewBindings.findChildViewById(rootView, id);
      if (btnCallJs == null) {
        break missingId;
      }

      id = R.id.btn_capture;
      Button btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_hide_menu;
      Button btnHideMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnHideMenu == null) {
        break missingId;
      }

      id = R.id.btn_load_list;
      Button btnLoadList = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadList == null) {
        break missingId;
      }

      id = R.id.btn_print_test_receipt;
      Button btnPrintTestReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnPrintTestReceipt == null) {
        break missingId;
      }

      id = R.id.btn_save_setting;
      Button btnSaveSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveSetting == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btn_set_label;
      FrameLayout btnSetLabel = ViewBindings.findChildViewById(rootView, id);
      if (btnSetLabel == null) {
        break missingId;
      }

      id = R.id.btn_set_reciept;
      FrameLayout btnSetReciept = ViewBindings.findChildViewById(rootView, id);
      if (btnSetReciept == null) {
        break missingId;
      }

      id = R.id.btn_show_manu;
      Button btnShowManu = ViewBindings.findChildViewById(rootView, id);
      if (btnShowManu == null) {
        break missingId;
      }

      id = R.id.btn_try_connect;
      Button btnTryConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnTryConnect == null) {
        break missingId;
      }

      // Generic ids such as button and textView are required just like the descriptive ones;
      // renaming any of them in the layout breaks binding for the whole screen, not only for that
      // view.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.img_printer_l;
      ImageView imgPrinterL = ViewBindings.findChildViewById(rootView, id);
      if (imgPrinterL == null) {
        break missingId;
      }

      id = R.id.img_printer_r;
      ImageView imgPrinterR = ViewBindings.findChildViewById(rootView, id);
      if (imgPrinterR == null) {
        break missingId;
      }

      id = R.id.label_page_error;
      TextView labelPageError = ViewBindings.findChildViewById(rootView, id);
      if (labelPageError == null) {
        break missingId;
      }

      id = R.id.lb_printer_mac_l;
      TextView lbPrinterMacL = ViewBindings.findChildViewById(rootView, id);
      if (lbPrinterMacL == null) {
        break missingId;
      }

      id = R.id.lb_printer_mac_r;
      TextView lbPrinterMacR = ViewBindings.findChildViewById(rootView, id);
      if (lbPrinterMacR == null) {
        break missingId;
      }

      id = R.id.lb_printer_name_l;
      TextView lbPrinterNameL = ViewBindings.findChildViewById(rootView, id);
      if (lbPrinterNameL == null) {
        break missingId;
      }

      id = R.id.lb_printer_name_r;
      TextView lbPrinterNameR = ViewBindings.findChildViewById(rootView, id);
      if (lbPrinterNameR == null) {
        break missingId;
      }

      id = R.id.lb_printer_state_l;
      TextView lbPrinterStateL = ViewBindings.findChildViewById(rootView, id);
      if (lbPrinterStateL == null) {
        break missingId;
      }

      id = R.id.lb_printer_state_r;
      TextView lbPrinterStateR = ViewBindings.findChildViewById(rootView, id);
      if (lbPrinterStateR == null) {
        break missingId;
      }

      id = R.id.linear_app_v;
      LinearLayout linearAppV = ViewBindings.findChildViewById(rootView, id);
      if (linearAppV == null) {
        break missingId;
      }

      id = R.id.linear_label;
      LinearLayout linearLabel = ViewBindings.findChildViewById(rootView, id);
      if (linearLabel == null) {
        break missingId;
      }

      // No lookup or null check: this entry is the root itself, so it comes from a cast; a root
      // that is not a LinearLayout throws ClassCastException here, after the earlier lookups
      // already ran.
      LinearLayout linearLayoutMain = (LinearLayout) rootView;

      id = R.id.linear_main;
      LinearLayout linearMain = ViewBindings.findChildViewById(rootView, id);
      if (linearMain == null) {
        break missingId;
      }

      id = R.id.linear_reciept;
      LinearLayout linearReciept = ViewBindings.findChildViewById(rootView, id);
      if (linearReciept == null) {
        break missingId;
      }

      id = R.id.linear_secound;
      LinearLayout linearSecound = ViewBindings.findChildViewById(rootView, id);
      if (linearSecound == null) {
        break missingId;
      }

      id = R.id.linear_setting_menu;
      LinearLayout linearSettingMenu = ViewBindings.findChildViewById(rootView, id);
      if (linearSettingMenu == null) {
        break missingId;
      }

      id = R.id.listview;
      ListView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      id = R.id.m_label_mac;
      TextView mLabelMac = ViewBindings.findChildViewById(rootView, id);
      if (mLabelMac == null) {
        break missingId;
      }

      id = R.id.m_label_name;
      TextView mLabelName = ViewBindings.findChildViewById(rootView, id);
      if (mLabelName == null) {
        break missingId;
      }

      id = R.id.m_recipt_mac;
      TextView mReciptMac = ViewBindings.findChildViewById(rootView, id);
      if (mReciptMac == null) {
        break missingId;
      }

      id = R.id.m_recipt_name;
      TextView mReciptName = ViewBindings.findChildViewById(rootView, id);
      if (mReciptName == null) {
        break missingId;
      }

      id = R.id.relat_layout;
      RelativeLayout relatLayout = ViewBindings.findChildViewById(rootView, id);
      if (relatLayout == null) {
        break missingId;
      }

      id = R.id.scroll_no_internet;
      ScrollView scrollNoInternet = ViewBindings.findChildViewById(rootView, id);
      if (scrollNoInternet == null) {
        break missingId;
      }

      id = R.id.scroll_secound_menu;
      ScrollView scrollSecoundMenu = ViewBindings.findChildViewById(rootView, id);
      if (scrollSecoundMenu == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      // Ids spelled bluetooh must match the layout as written; changing the spelling on only one
      // side makes this lookup return null and binding fail.
      id = R.id.txt_bluetooh_mac_label;
      EditText txtBluetoohMacLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtBluetoohMacLabel == null) {
        break missingId;
      }

      id = R.id.txt_bluetooh_mac_reciept;
      EditText txtBluetoohMacReciept = ViewBindings.findChildViewById(rootView, id);
      if (txtBluetoohMacReciept == null) {
        break missingId;
      }

      id = R.id.txt_bluetooth_name_label;
      EditText txtBluetoothNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtBluetoothNameLabel == null) {
        break missingId;
      }

      id = R.id.txt_bluetooth_name_reciept;
      EditText txtBluetoothNameReciept = ViewBindings.findChildViewById(rootView, id);
      if (txtBluetoothNameReciept == null) {
        break missingId;
      }

      id = R.id.txt_con_type_label;
      EditText txtConTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtConTypeLabel == null) {
        break missingId;
      }

      id = R.id.txt_con_type_reciept;
      EditText txtConTypeReciept = ViewBindings.findChildViewById(rootView, id);
      if (txtConTypeReciept == null) {
        break missingId;
      }

      id = R.id.txt_form_mode;
      EditText txtFormMode = ViewBindings.findChildViewById(rootView, id);
      if (txtFormMode == null) {
        break missingId;
      }

      id = R.id.txt_printer_state;
      TextView txtPrinterState = ViewBindings.findChildViewById(rootView, id);
      if (txtPrinterState == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.webview_app;
      WebView webviewApp = ViewBindings.findChildViewById(rootView, id);
      if (webviewApp == null) {
        break missingId;
      }

      // Last lookup; if it fails, id holds R.id.webview_print and the message names it even though
      // every earlier view was found.
      id = R.id.webview_print;
      WebView webviewPrint = ViewBindings.findChildViewById(rootView, id);
      if (webviewPrint == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view; rootView is cast again for the root
      // field, giving the same object as linearLayoutMain.
      return new ActivityMainBinding((LinearLayout) rootView, btnAppSetting, btnCallJs, btnCapture,
          btnHideMenu, btnLoadList, btnPrintTestReceipt, btnSaveSetting, btnScan, btnSetLabel,
          btnSetReciept, btnShowManu, btnTryConnect, button, button2, imageView3, imageView4,
          imageView5, imgPrinterL, imgPrinterR, labelPageError, lbPrinterMacL, lbPrinterMacR,
          lbPrinterNameL, lbPrinterNameR, lbPrinterStateL, lbPrinterStateR, linearAppV, linearLabel,
          linearLayoutMain, linearMain, linearReciept, linearSecound, linearSettingMenu, listview,
          mLabelMac, mLabelName, mReciptMac, mReciptName, relatLayout, scrollNoInternet,
          scrollSecoundMenu, textView, textView10, textView2, textView3, textView4, textView5,
          textView6, textView8, textView9, txtBluetoohMacLabel, txtBluetoohMacReciept,
          txtBluetoothNameLabel, txtBluetoothNameReciept, txtConTypeLabel, txtConTypeReciept,
          txtFormMode, txtPrinterState, txtTitle, webviewApp, webviewPrint);
    }
    // Turns the failed numeric id into its resource name, in package:type/entry form, so the
    // message says which view is absent; an id with no name in these resources makes
    // getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals that a required field could not be filled; inflate passes it on unchanged, so a
    // layout missing any of these ids fails when the binding is created rather than on first use
    // of that view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
