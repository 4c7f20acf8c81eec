/*
 * Gives typed access to the list_bluetooth_item layout: a LinearLayout root with one ImageView and
 * three TextViews. Both inflate overloads inflate the layout and hand the root to bind, which
 * looks up each child by id. Only after all four are found does bind build the instance. bind can
 * also be called directly on a view that is already inflated.
 */
package com.system.khchange.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.system.khchange.R;

public final class ListBluetoothItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgPrinterL;

  @NonNull
  public final TextView txtPrintConType;

  @NonNull
  public final TextView txtPrintMac;

  @NonNull
  public final TextView txtPrintName;

  /**
   * Private, so instances come only from bind, which passes a view here only after finding it.
   */
  private ListBluetoothItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgPrinterL,
      @NonNull TextView txtPrintConType, @NonNull TextView txtPrintMac,
      @NonNull TextView txtPrintName) {
    this.rootView = rootView;
    this.imgPrinterL = imgPrinterL;
    this.txtPrintConType = txtPrintConType;
    this.txtPrintMac = txtPrintMac;
    this.txtPrintName = txtPrintName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListBluetoothItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListBluetoothItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added only when attachToParent is set; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.list_bluetooth_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListBluetoothItemBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    // Lookups run in field order and the first miss stops the search, so the error names only that
    // view. For example, if img_printer_l is found but txt_print_con_type is not, id holds
    // R.id.txt_print_con_type at the break and the last two are never looked up.
    missingId: {
      id = R.id.img_printer_l;
      ImageView imgPrinterL = ViewBindings.findChildViewById(rootView, id);
      if (imgPrinterL == null) {
        break missingId;
      }

      id = R.id.txt_print_con_type;
      TextView txtPrintConType = ViewBindings.findChildViewById(rootView, id);
      if (txtPrintConType == null) {
        break missingId;
      }

      id = R.id.txt_print_mac;
      TextView txtPrintMac = ViewBindings.findChildViewById(rootView, id);
      if (txtPrintMac == null) {
        break missingId;
      }

      id = R.id.txt_print_name;
      TextView txtPrintName = ViewBindings.findChildViewById(rootView, id);
      if (txtPrintName == null) {
        break missingId;
      }

      // The cast requires rootView to be a LinearLayout; any other root type raises
      // ClassCastException.
      return new ListBluetoothItemBinding((LinearLayout) rootView, imgPrinterL, txtPrintConType,
          txtPrintMac, txtPrintName);
    }
    // id still holds the first id that was not found, and is turned into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
