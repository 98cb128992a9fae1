/*
 * Binds the three required children of a RelativeLayout root inflated from
 * tk8_permission_dialog_layout to typed fields, so callers reach the background image, the later
 * text and the OK button without their own lookups; bind is the only way to build one.
 */
package com.mirabex.tunekast3.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mirabex.tunekast3.R;

/**
 * Typed view references for tk8_permission_dialog_layout.
 */
public final class Tk8PermissionDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView permissionBackground;

  @NonNull
  public final TextView permissionLater;

  @NonNull
  public final Button permissionOk;

  private Tk8PermissionDialogLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView permissionBackground, @NonNull TextView permissionLater,
      @NonNull Button permissionOk) {
    this.rootView = rootView;
    this.permissionBackground = permissionBackground;
    this.permissionLater = permissionLater;
    this.permissionOk = permissionOk;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Tk8PermissionDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id first, so when a child is missing the break leaves the block
    // with id naming that child, and only the first missing one of the three is reported.
    missingId: {
      id = R.id.permission_background;
      ImageView permissionBackground = ViewBindings.findChildViewById(rootView, id);
      if (permissionBackground == null) {
        break missingId;
      }

      id = R.id.permission_later;
      TextView permissionLater = ViewBindings.findChildViewById(rootView, id);
      if (permissionLater == null) {
        break missingId;
      }

      id = R.id.permission_ok;
      Button permissionOk = ViewBindings.findChildViewById(rootView, id);
      if (permissionOk == null) {
        break missingId;
      }

      // The root itself must be a RelativeLayout, or the cast throws ClassCastException.
      return new Tk8PermissionDialogLayoutBinding((RelativeLayout) rootView, permissionBackground,
          permissionLater, permissionOk);
    }
    // The resource name turns the numeric id into a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
