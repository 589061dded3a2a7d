/*
 * Binds the not-found layout, keeping only the root and the back image while still requiring img
 * and text to exist. Use inflate to build the layout, or bind on an existing root. Either way bind
 * fails with NullPointerException naming the first absent id.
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
import com.evrorex.biblimags.views.EvrorexTextViewHindSemiBold;

public final class LayoutSrzNotFoundBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgBack;

  /**
   * img and text arrive only because bind checked them; the binding keeps no reference to them.
   */
  private LayoutSrzNotFoundBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView img,
      @NonNull ImageView imgBack, @NonNull EvrorexTextViewHindSemiBold text) {
    this.rootView = rootView;
    this.imgBack = imgBack;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSrzNotFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView keeps the returned view the layout root, which
    // bind casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.layout_srz_not_found, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSrzNotFoundBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Ids are checked in the order img, img_back, text, so that order decides which name the
      // exception reports.
      id = R.id.img;
      ImageView img = (ImageView) rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.img_back;
      ImageView imgBack = (ImageView) rootView.findViewById(id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.text;
      EvrorexTextViewHindSemiBold text = (EvrorexTextViewHindSemiBold) rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      return new LayoutSrzNotFoundBinding((ConstraintLayout) rootView, img, imgBack, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
