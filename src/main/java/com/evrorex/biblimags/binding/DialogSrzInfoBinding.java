/*
 * Binds the dialog_srz_info layout, whose root is a ConstraintLayout, and exposes its close image.
 * bind checks img_close and then text_info, and throws a NullPointerException naming the first id
 * it cannot find. Only the three-argument inflate exists, so a caller building a dialog view
 * passes the parent and the attach flag itself, for example inflate(inflater, null, false).
 */
package com.evrorex.biblimags.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.views.EvrorexTextViewHindRegular;

public final class DialogSrzInfoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The close image, for the caller to give a click listener that dismisses the dialog.
   */
  @NonNull
  public final ImageView imgClose;

  private DialogSrzInfoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgClose,
      @NonNull EvrorexTextViewHindRegular textInfo) {
    this.rootView = rootView;
    this.imgClose = imgClose;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSrzInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always receives the dialog's own root. If attachToParent is
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.dialog_srz_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSrzInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // If both ids are absent, the error names img_close, since it is checked first.
      id = R.id.img_close;
      ImageView imgClose = rootView.findViewById(id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.text_info;
      EvrorexTextViewHindRegular textInfo = rootView.findViewById(id);
      if (textInfo == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new DialogSrzInfoBinding((ConstraintLayout) rootView, imgClose, textInfo);
    }
    // The message carries the full resource name of the id that failed, in package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
