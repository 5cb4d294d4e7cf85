/*
 * Binds the aspect-ratio layout, whose only bound view is its FrameLayout root. inflate produces
 * the root, and bind wraps it after a null check.
 */
package com.yalantis.ucrop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.yalantis.ucrop.R;

public final class UcropAspectRatioBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private UcropAspectRatioBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UcropAspectRatioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UcropAspectRatioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ucrop_aspect_ratio, parent, false);
    // A true flag needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UcropAspectRatioBinding bind(@NonNull View rootView) {
    // Fails with a named exception here, because casting null to FrameLayout would succeed and
    // leave the binding without a root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new UcropAspectRatioBinding((FrameLayout) rootView);
  }
}
