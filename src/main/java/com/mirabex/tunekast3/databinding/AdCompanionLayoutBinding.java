/*
 * Binds the root of an ad companion layout to its close button and its image. bind looks up each
 * id among the root's children, in order. If a view is missing, it throws a NullPointerException
 * that names the first missing id, and no binding is built.
 */
package com.mirabex.tunekast3.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mirabex.tunekast3.R;

/**
 * Typed view references for ad_companion_layout.
 */
public final class AdCompanionLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView adCompanionCloseButton;

  @NonNull
  public final ImageView adCompanionView;

  private AdCompanionLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView adCompanionCloseButton, @NonNull ImageView adCompanionView) {
    this.rootView = rootView;
    this.adCompanionCloseButton = adCompanionCloseButton;
    this.adCompanionView = adCompanionView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdCompanionLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A break jumps past the return to the error code below, with id still set to the view that
    // was not found.
    missingId: {
      id = R.id.ad_companion_close_button;
      ImageView adCompanionCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (adCompanionCloseButton == null) {
        break missingId;
      }

      id = R.id.ad_companion_view;
      ImageView adCompanionView = ViewBindings.findChildViewById(rootView, id);
      if (adCompanionView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a root of any other type throws a
      // ClassCastException.
      return new AdCompanionLayoutBinding((RelativeLayout) rootView, adCompanionCloseButton,
          adCompanionView);
    }
    // getResourceName gives the full package:type/entry name, so the message names the exact
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
