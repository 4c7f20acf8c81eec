/*
 * Gives typed access to the activity_secondary_display layout, whose ConstraintLayout root holds
 * one WebView. Both inflate overloads inflate the layout and pass the root to bind, which looks up
 * the WebView by id and builds the instance. bind can also be called directly on a view that is
 * already inflated.
 */
package com.system.khchange.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.system.khchange.R;

public final class ActivitySecondaryDisplayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView webviewAppSecoundScreen;

  private ActivitySecondaryDisplayBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView webviewAppSecoundScreen) {
    this.rootView = rootView;
    this.webviewAppSecoundScreen = webviewAppSecoundScreen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySecondaryDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecondaryDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added by hand only when attachToParent is set, so the
    // root passed to bind is the layout's own root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_secondary_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecondaryDisplayBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.webview_app_secound_screen;
      WebView webviewAppSecoundScreen = ViewBindings.findChildViewById(rootView, id);
      if (webviewAppSecoundScreen == null) {
        break missingId;
      }

      // The cast requires rootView to be this layout's ConstraintLayout root; any other view type
      // raises ClassCastException.
      return new ActivitySecondaryDisplayBinding((ConstraintLayout) rootView,
          webviewAppSecoundScreen);
    }
    // Reached only after the lookup fails, with id still holding the WebView's id, which is turned
    // into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
