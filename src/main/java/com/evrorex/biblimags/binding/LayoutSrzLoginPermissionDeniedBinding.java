/*
 * Inflates or binds the permission-denied login layout and checks that all six expected child
 * views exist. Only the root, the settings button and the email sign-in text are kept as fields.
 * bind looks up the ids in a fixed order and throws a NullPointerException naming the first id it
 * cannot find.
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
import com.evrorex.biblimags.views.EvrorexButtonHindMedium;
import com.evrorex.biblimags.views.EvrorexTextViewHindMedium;
import com.evrorex.biblimags.views.EvrorexTextViewHindRegular;
import com.evrorex.biblimags.views.EvrorexTextViewHindSemiBold;

/**
 * Only the two views exposed as fields can be reached by callers. The other views are checked for
 * presence and then not kept.
 */
public final class LayoutSrzLoginPermissionDeniedBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EvrorexButtonHindMedium btnGotoSettings;

  @NonNull
  public final EvrorexTextViewHindMedium textEmailSignin;

  private LayoutSrzLoginPermissionDeniedBinding(@NonNull ConstraintLayout rootView,
      @NonNull EvrorexButtonHindMedium btnGotoSettings, @NonNull ImageView img,
      @NonNull EvrorexTextViewHindSemiBold note1, @NonNull EvrorexTextViewHindRegular note2,
      @NonNull EvrorexTextViewHindMedium textEmailSignin,
      @NonNull EvrorexTextViewHindMedium title) {
    this.rootView = rootView;
    this.btnGotoSettings = btnGotoSettings;
    this.textEmailSignin = textEmailSignin;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSrzLoginPermissionDeniedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the root gets layout params from the parent, then adds it by
    // hand. With attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.layout_srz_login_permission_denied, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSrzLoginPermissionDeniedBinding bind(@NonNull View rootView) {
    int id;
    // Each id is assigned before its lookup, so breaking out of the labeled block leaves id at the
    // first missing view. The message after the block then names that view's resource.
    missingId: {
      id = R.id.btn_goto_settings;
      EvrorexButtonHindMedium btnGotoSettings = (EvrorexButtonHindMedium) rootView.findViewById(id);
      if (btnGotoSettings == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = (ImageView) rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.note1;
      EvrorexTextViewHindSemiBold note1 = (EvrorexTextViewHindSemiBold) rootView.findViewById(id);
      if (note1 == null) {
        break missingId;
      }

      id = R.id.note2;
      EvrorexTextViewHindRegular note2 = (EvrorexTextViewHindRegular) rootView.findViewById(id);
      if (note2 == null) {
        break missingId;
      }

      id = R.id.text_email_signin;
      EvrorexTextViewHindMedium textEmailSignin = (EvrorexTextViewHindMedium) rootView.findViewById(id);
      if (textEmailSignin == null) {
        break missingId;
      }

      id = R.id.title;
      EvrorexTextViewHindMedium title = (EvrorexTextViewHindMedium) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout, so binding a view of another type throws
      // ClassCastException here.
      return new LayoutSrzLoginPermissionDeniedBinding((ConstraintLayout) rootView, btnGotoSettings, img,
          note1, note2, textEmailSignin, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
