/*
 * Gives typed access to the continue button and back image of the login note layout, and on bind
 * also checks that the img, note and title views exist. inflate creates the view tree and passes
 * its root to bind, and bind can also wrap a tree that is already inflated. A missing id throws
 * NullPointerException naming that id, and no binding is built.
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
import com.evrorex.biblimags.views.EvrorexTextViewHindSemiBold;

public final class LayoutSrzLoginNoteBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EvrorexButtonHindMedium btnContinue;

  @NonNull
  public final ImageView imgBack;

  /**
   * img, note and title are taken only so that bind can reject a layout lacking them; they are not
   * stored.
   */
  private LayoutSrzLoginNoteBinding(@NonNull ConstraintLayout rootView,
      @NonNull EvrorexButtonHindMedium btnContinue, @NonNull ImageView img,
      @NonNull ImageView imgBack, @NonNull EvrorexTextViewHindSemiBold note,
      @NonNull EvrorexTextViewHindSemiBold title) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.imgBack = imgBack;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSrzLoginNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied after inflation so that bind receives the inflated root, not the
    // parent. A null parent with attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.layout_srz_login_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSrzLoginNoteBinding bind(@NonNull View rootView) {
    int id;
    // id records the lookup in progress, so a break leaves it naming the first view that was not
    // found.
    missingId: {
      id = R.id.btn_continue;
      EvrorexButtonHindMedium btnContinue = (EvrorexButtonHindMedium) rootView.findViewById(id);
      if (btnContinue == null) {
        break missingId;
      }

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

      id = R.id.note;
      EvrorexTextViewHindSemiBold note = (EvrorexTextViewHindSemiBold) rootView.findViewById(id);
      if (note == null) {
        break missingId;
      }

      id = R.id.title;
      EvrorexTextViewHindSemiBold title = (EvrorexTextViewHindSemiBold) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new LayoutSrzLoginNoteBinding((ConstraintLayout) rootView, btnContinue, img, imgBack,
          note, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
