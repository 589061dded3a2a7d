/*
 * Binds the activity_srzlogin layout, whose FrameLayout root holds a progress view and a
 * ViewPager2, and exposes the pager. bind requires both ids and throws a NullPointerException
 * naming the first one it cannot find. inflate adds the root to the parent itself when asked.
 */
package com.evrorex.biblimags.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.views.MProgress;

public final class ActivitySrzLoginBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so a binding only exists after bind has found both views.
   */
  private ActivitySrzLoginBinding(@NonNull FrameLayout rootView, @NonNull MProgress progress,
      @NonNull ViewPager2 viewpager2) {
    this.rootView = rootView;
    this.viewPager = viewpager2;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySrzLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySrzLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that bind receives the layout's own root and not the parent;
    // a true attachToParent with a null parent throws.
    View root = inflater.inflate(R.layout.activity_srzlogin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySrzLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // progress is checked before viewpager2, so if both are missing the error names progress.
      id = R.id.progress;
      MProgress progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.viewpager2;
      ViewPager2 viewpager2 = rootView.findViewById(id);
      if (viewpager2 == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a FrameLayout.
      return new ActivitySrzLoginBinding((FrameLayout) rootView, progress, viewpager2);
    }
    // Turns the numeric id into its package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
