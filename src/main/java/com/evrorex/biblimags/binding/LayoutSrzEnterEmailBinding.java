/*
 * Binds the layout_srz_enter_email layout, whose root is a ConstraintLayout. It exposes the submit
 * button, the email input and the back image. bind looks up eight ids in a fixed order:
 * btn_submit, edt_email, img, img_back, layout_email_input, note1, note2 and title. It throws a
 * NullPointerException naming the first id it cannot find, so all eight must exist in the layout
 * even though only three are kept. The email field's Java name, emailInput, differs from its
 * layout id, edt_email.
 */
package com.evrorex.biblimags.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.views.EvrorexButtonHindMedium;
import com.evrorex.biblimags.views.EvrorexEditTextHindRegular;
import com.evrorex.biblimags.views.EvrorexTextViewHindBold;
import com.evrorex.biblimags.views.EvrorexTextViewHindRegular;
import com.evrorex.biblimags.views.EvrorexTextViewHindSemiBold;

public final class LayoutSrzEnterEmailBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EvrorexButtonHindMedium btnSubmit;

  /**
   * Holds the view with id edt_email. Searching the code for edtEmail finds only the bind-side
   * local and the constructor parameter, not this field.
   */
  @NonNull
  public final EvrorexEditTextHindRegular emailInput;

  /**
   * The back image, for the caller to give a click listener that returns to the previous step.
   */
  @NonNull
  public final ImageView imgBack;

  /**
   * Private, so instances come only from bind once all eight views have been found.
   */
  private LayoutSrzEnterEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull EvrorexButtonHindMedium btnSubmit, @NonNull EvrorexEditTextHindRegular edtEmail,
      @NonNull ImageView img, @NonNull ImageView imgBack, @NonNull LinearLayout layoutEmailInput,
      @NonNull EvrorexTextViewHindSemiBold note1, @NonNull EvrorexTextViewHindRegular note2,
      @NonNull EvrorexTextViewHindBold title) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    // The edt_email view is stored under the name emailInput.
    this.emailInput = edtEmail;
    this.imgBack = imgBack;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSrzEnterEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps the layout's own ConstraintLayout as the root that bind casts. If
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.layout_srz_enter_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSrzEnterEmailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Order decides the error. If img and title are both missing, the message names img, because
    // it is checked fourth and title last.
    missingId: {
      id = R.id.btn_submit;
      EvrorexButtonHindMedium btnSubmit = rootView.findViewById(id);
      if (btnSubmit == null) {
        break missingId;
      }

      // Renaming edt_email in the layout changes which id bind searches for, but not the
      // emailInput field callers use.
      id = R.id.edt_email;
      EvrorexEditTextHindRegular edtEmail = rootView.findViewById(id);
      if (edtEmail == null) {
        break missingId;
      }

      // img must be present for bind to succeed, even though the binding keeps no field for it.
      id = R.id.img;
      ImageView img = rootView.findViewById(id);
      if (img == null) {
        break missingId;
      }

      id = R.id.img_back;
      ImageView imgBack = rootView.findViewById(id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.layout_email_input;
      LinearLayout layoutEmailInput = rootView.findViewById(id);
      if (layoutEmailInput == null) {
        break missingId;
      }

      id = R.id.note1;
      EvrorexTextViewHindSemiBold note1 = rootView.findViewById(id);
      if (note1 == null) {
        break missingId;
      }

      id = R.id.note2;
      EvrorexTextViewHindRegular note2 = rootView.findViewById(id);
      if (note2 == null) {
        break missingId;
      }

      id = R.id.title;
      EvrorexTextViewHindBold title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new LayoutSrzEnterEmailBinding((ConstraintLayout) rootView, btnSubmit, edtEmail, img,
          imgBack, layoutEmailInput, note1, note2, title);
    }
    // Turns the failing numeric id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported as a NullPointerException rather than as a null return, so bind never
    // returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
