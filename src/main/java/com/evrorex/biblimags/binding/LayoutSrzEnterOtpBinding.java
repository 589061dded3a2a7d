/*
 * Binds the views of the OTP entry layout to typed fields, so callers reach the verify button,
 * back image, note, OTP input and resend controls without their own lookups. inflate builds the
 * layout and hands its root to bind, or bind wraps a tree that is already inflated. bind checks
 * every required id in turn and builds the binding only when all of them are found. Otherwise it
 * throws, naming the first missing id.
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
import com.evrorex.biblimags.views.EvrorexTextViewHindLight;
import com.evrorex.biblimags.views.EvrorexTextViewHindMedium;
import com.evrorex.biblimags.views.EvrorexTextViewHindRegular;
import com.evrorex.biblimags.views.OTPView;

public final class LayoutSrzEnterOtpBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EvrorexButtonHindMedium btnVerify;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final EvrorexTextViewHindMedium note;

  @NonNull
  public final OTPView otpView;

  @NonNull
  public final EvrorexTextViewHindRegular resendOtp;

  @NonNull
  public final EvrorexTextViewHindLight resendTimer;

  /**
   * layoutResendOtp and title are accepted here only because bind has already checked that they
   * exist; neither is stored, so they can't be reached through the binding.
   */
  private LayoutSrzEnterOtpBinding(@NonNull ConstraintLayout rootView,
      @NonNull EvrorexButtonHindMedium btnVerify, @NonNull ImageView imgBack,
      @NonNull LinearLayout layoutResendOtp, @NonNull EvrorexTextViewHindMedium note,
      @NonNull OTPView otpView, @NonNull EvrorexTextViewHindRegular textResendOtp,
      @NonNull EvrorexTextViewHindLight textResendOtpTimer,
      @NonNull EvrorexTextViewHindRegular title) {
    this.rootView = rootView;
    this.btnVerify = btnVerify;
    this.imgBack = imgBack;
    this.note = note;
    this.otpView = otpView;
    // Field names differ from the ids: resendOtp holds text_resend_otp and resendTimer holds
    // text_resend_otp_timer, while note comes from note1 in bind.
    this.resendOtp = textResendOtp;
    this.resendTimer = textResendOtpTimer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSrzEnterOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and then added by hand, so the returned view is the
    // inflated root that bind needs rather than the parent. parent is still passed so the root
    // gets layout params for it. With attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.layout_srz_enter_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSrzEnterOtpBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before testing its result, so breaking out of this labelled block leaves
    // id naming the first missing view. The order of lookups decides which id is reported when
    // several are absent.
    missingId: {
      id = R.id.btn_verify;
      EvrorexButtonHindMedium btnVerify = (EvrorexButtonHindMedium) rootView.findViewById(id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.img_back;
      ImageView imgBack = (ImageView) rootView.findViewById(id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.layout_resend_otp;
      LinearLayout layoutResendOtp = (LinearLayout) rootView.findViewById(id);
      if (layoutResendOtp == null) {
        break missingId;
      }

      id = R.id.note1;
      EvrorexTextViewHindMedium note = (EvrorexTextViewHindMedium) rootView.findViewById(id);
      if (note == null) {
        break missingId;
      }

      id = R.id.otp_view;
      OTPView otpView = (OTPView) rootView.findViewById(id);
      if (otpView == null) {
        break missingId;
      }

      id = R.id.text_resend_otp;
      EvrorexTextViewHindRegular textResendOtp = (EvrorexTextViewHindRegular) rootView.findViewById(id);
      if (textResendOtp == null) {
        break missingId;
      }

      id = R.id.text_resend_otp_timer;
      EvrorexTextViewHindLight textResendOtpTimer = (EvrorexTextViewHindLight) rootView.findViewById(id);
      if (textResendOtpTimer == null) {
        break missingId;
      }

      id = R.id.title;
      EvrorexTextViewHindRegular title = (EvrorexTextViewHindRegular) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new LayoutSrzEnterOtpBinding((ConstraintLayout) rootView, btnVerify, imgBack,
          layoutResendOtp, note, otpView, textResendOtp, textResendOtpTimer, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
