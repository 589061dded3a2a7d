/*
 * Holds typed references to the views of the activity_login_bilbli layout, so callers skip
 * repeated findViewById lookups. inflate builds the layout and passes its root to bind. bind looks
 * up each required id in a fixed order and throws a NullPointerException naming the first id it
 * cannot find. The binding is only built once every lookup has succeeded. The root must be a
 * FrameLayout, and it is also exposed as container.
 */
package com.evrorex.biblimags.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.views.MProgress;
import com.evrorex.biblimags.views.EvrorexButtonHindMedium;
import com.evrorex.biblimags.views.EvrorexEditTextHindRegular;
import com.evrorex.biblimags.views.EvrorexTextViewHindLight;
import com.evrorex.biblimags.views.EvrorexTextViewHindRegular;
import com.evrorex.biblimags.views.EvrorexTextViewHindSemiBold;

public final class ActivityLoginBinding {
  /**
   * Root of the inflated layout, returned by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EvrorexButtonHindMedium btnLogin;

  @NonNull
  public final EvrorexButtonHindMedium btnLoginSrz;

  /**
   * The same object as the root, not a child view; bind casts the root rather than looking it up.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final EvrorexEditTextHindRegular edtEmailLogin;

  @NonNull
  public final EvrorexEditTextHindRegular edtPasswordLogin;

  @NonNull
  public final EvrorexTextViewHindLight forgotPassword;

  @NonNull
  public final ImageView imgSrzInfo;

  @NonNull
  public final FrameLayout loginAnimateLayout;

  @NonNull
  public final MProgress progressWheel;

  @NonNull
  public final EvrorexTextViewHindRegular textSignInToContinue;

  @NonNull
  public final EvrorexTextViewHindSemiBold titleText;

  @NonNull
  public final EvrorexTextViewHindRegular txtRegister;

  /**
   * Private, so instances only come from bind after every required view has been found.
   */
  private ActivityLoginBinding(@NonNull FrameLayout rootView, @NonNull EvrorexButtonHindMedium btnLogin,
      @NonNull EvrorexButtonHindMedium btnLoginSrz, @NonNull FrameLayout container,
      @NonNull EvrorexEditTextHindRegular edtEmailLogin,
      @NonNull EvrorexEditTextHindRegular edtPasswordLogin,
      @NonNull EvrorexTextViewHindLight forgotPassword, @NonNull ImageView imgSrzInfo,
      @NonNull LinearLayout layoutOr, @NonNull ConstraintLayout layoutTitle,
      @NonNull LinearLayout linearLogin, @NonNull FrameLayout loginAnimateLayout,
      @NonNull MProgress progressWheel, @NonNull TextView progressWheelTest,
      @NonNull EvrorexTextViewHindRegular textSignInToContinue,
      @NonNull EvrorexTextViewHindSemiBold titleText,
      @NonNull EvrorexTextViewHindRegular txtRegister) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.btnLoginSrz = btnLoginSrz;
    this.container = container;
    this.edtEmailLogin = edtEmailLogin;
    this.edtPasswordLogin = edtPasswordLogin;
    this.forgotPassword = forgotPassword;
    this.imgSrzInfo = imgSrzInfo;
    this.loginAnimateLayout = loginAnimateLayout;
    this.progressWheel = progressWheel;
    this.textSignInToContinue = textSignInToContinue;
    this.titleText = titleText;
    this.txtRegister = txtRegister;
  }

  /**
   * Pass this to setContentView, or add it to a parent, to show the layout.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, so the caller adds the root wherever it is
   * needed.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise parent.addView throws a
   * NullPointerException.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the root by hand. If attach were true, the
    // inflater would return the parent, and bind would then search and cast the parent instead of
    // the layout's root.
    View root = inflater.inflate(R.layout.activity_login_bilbli, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in the order written. If both edit_email_Login and forgot_Password are absent,
    // the error names edit_email_Login, because it is checked first.
    missingId: {
      id = R.id.btn_Login;
      // findViewById searches the whole subtree under the root, so the views may be nested at any
      // depth.
      EvrorexButtonHindMedium btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_Login_srz;
      EvrorexButtonHindMedium btnLoginSrz = rootView.findViewById(id);
      if (btnLoginSrz == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout. This happens before
      // the remaining lookups run.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.edit_email_Login;
      EvrorexEditTextHindRegular edtEmailLogin = rootView.findViewById(id);
      if (edtEmailLogin == null) {
        break missingId;
      }

      id = R.id.edit_password_Login;
      EvrorexEditTextHindRegular edtPasswordLogin = rootView.findViewById(id);
      if (edtPasswordLogin == null) {
        break missingId;
      }

      id = R.id.forgot_Password;
      EvrorexTextViewHindLight forgotPassword = rootView.findViewById(id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.img_srz_info;
      ImageView imgSrzInfo = rootView.findViewById(id);
      if (imgSrzInfo == null) {
        break missingId;
      }

      id = R.id.layout_or;
      LinearLayout layoutOr = rootView.findViewById(id);
      if (layoutOr == null) {
        break missingId;
      }

      id = R.id.layout_title;
      ConstraintLayout layoutTitle = rootView.findViewById(id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.linear_Login;
      LinearLayout linearLogin = rootView.findViewById(id);
      if (linearLogin == null) {
        break missingId;
      }

      id = R.id.login_animate_layout;
      FrameLayout loginAnimateLayout = rootView.findViewById(id);
      if (loginAnimateLayout == null) {
        break missingId;
      }

      id = R.id.progress_wheel;
      MProgress progressWheel = rootView.findViewById(id);
      if (progressWheel == null) {
        break missingId;
      }

      id = R.id.progress_wheel_test;
      TextView progressWheelTest = rootView.findViewById(id);
      if (progressWheelTest == null) {
        break missingId;
      }

      id = R.id.text_sign_in_to_continue;
      EvrorexTextViewHindRegular textSignInToContinue = rootView.findViewById(id);
      if (textSignInToContinue == null) {
        break missingId;
      }

      id = R.id.titleText;
      EvrorexTextViewHindSemiBold titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.txt_register;
      EvrorexTextViewHindRegular txtRegister = rootView.findViewById(id);
      if (txtRegister == null) {
        break missingId;
      }

      // Reached only when every lookup above found a view.
      return new ActivityLoginBinding((FrameLayout) rootView, btnLogin, btnLoginSrz, container,
          edtEmailLogin, edtPasswordLogin, forgotPassword, imgSrzInfo, layoutOr, layoutTitle,
          linearLogin, loginAnimateLayout, progressWheel, progressWheelTest, textSignInToContinue,
          titleText, txtRegister);
    }
    // getResourceName returns the full package:type/entry form, such as an id ending in
    // :id/btn_Login, which makes the error message name the exact id.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, so callers that want to handle it must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
