/*
 * Binds the crop screen's layout to typed fields: the app bar and toolbar, the crop view and its
 * frame, two progress wheels for rotation and scale, the aspect-ratio list, the bottom navigation
 * and the reset and rotate buttons. Both inflate overloads inflate the layout and hand its root to
 * bind. bind resolves each child by ID and builds the instance through the private constructor. An
 * instance exists only after all thirteen lookups succeed, so every public field is non-null.
 */
package com.yalantis.ucrop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.yalantis.ucrop.R;
import com.yalantis.ucrop.view.UCropView;
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;

public final class UcropActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final HorizontalProgressWheelView horizontalProgressRotate;

  @NonNull
  public final HorizontalProgressWheelView horizontalProgressScale;

  @NonNull
  public final AppCompatImageView imageViewLogo;

  @NonNull
  public final FrameLayout progressFrame;

  @NonNull
  public final RecyclerView recyclerViewScrollRatio;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final UCropView ucrop;

  @NonNull
  public final BottomNavigationView ucropBottomNavigation;

  @NonNull
  public final FrameLayout ucropFrame;

  @NonNull
  public final ConstraintLayout wrapperControls;

  @NonNull
  public final MaterialButton wrapperResetRotate;

  @NonNull
  public final MaterialButton wrapperRotateByAngle;

  /**
   * Private, so instances come only from bind, once every view has been found.
   */
  private UcropActivityBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull HorizontalProgressWheelView horizontalProgressRotate,
      @NonNull HorizontalProgressWheelView horizontalProgressScale,
      @NonNull AppCompatImageView imageViewLogo, @NonNull FrameLayout progressFrame,
      @NonNull RecyclerView recyclerViewScrollRatio, @NonNull MaterialToolbar toolbar,
      @NonNull UCropView ucrop, @NonNull BottomNavigationView ucropBottomNavigation,
      @NonNull FrameLayout ucropFrame, @NonNull ConstraintLayout wrapperControls,
      @NonNull MaterialButton wrapperResetRotate, @NonNull MaterialButton wrapperRotateByAngle) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.horizontalProgressRotate = horizontalProgressRotate;
    this.horizontalProgressScale = horizontalProgressScale;
    this.imageViewLogo = imageViewLogo;
    this.progressFrame = progressFrame;
    this.recyclerViewScrollRatio = recyclerViewScrollRatio;
    this.toolbar = toolbar;
    this.ucrop = ucrop;
    this.ucropBottomNavigation = ucropBottomNavigation;
    this.ucropFrame = ucropFrame;
    this.wrapperControls = wrapperControls;
    this.wrapperResetRotate = wrapperResetRotate;
    this.wrapperRotateByAngle = wrapperRotateByAngle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UcropActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UcropActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root take layout parameters that suit
    // that parent. Attaching happens separately below, so bind always receives the layout's own
    // root rather than the parent.
    View root = inflater.inflate(R.layout.ucrop_activity, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UcropActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. On the first null result, break leaves the
    // block, so id still names the missing view for the error below. For example, if the toolbar
    // is absent, the lookups from appbar through recyclerViewScrollRatio have passed and the
    // message names the toolbar ID.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.horizontal_progress_rotate;
      HorizontalProgressWheelView horizontalProgressRotate = ViewBindings.findChildViewById(rootView, id);
      if (horizontalProgressRotate == null) {
        break missingId;
      }

      id = R.id.horizontal_progress_scale;
      HorizontalProgressWheelView horizontalProgressScale = ViewBindings.findChildViewById(rootView, id);
      if (horizontalProgressScale == null) {
        break missingId;
      }

      id = R.id.image_view_logo;
      AppCompatImageView imageViewLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLogo == null) {
        break missingId;
      }

      id = R.id.progress_frame;
      FrameLayout progressFrame = ViewBindings.findChildViewById(rootView, id);
      if (progressFrame == null) {
        break missingId;
      }

      id = R.id.recycler_view_scroll_ratio;
      RecyclerView recyclerViewScrollRatio = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewScrollRatio == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.ucrop;
      UCropView ucrop = ViewBindings.findChildViewById(rootView, id);
      if (ucrop == null) {
        break missingId;
      }

      id = R.id.ucrop_bottom_navigation;
      BottomNavigationView ucropBottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (ucropBottomNavigation == null) {
        break missingId;
      }

      id = R.id.ucrop_frame;
      FrameLayout ucropFrame = ViewBindings.findChildViewById(rootView, id);
      if (ucropFrame == null) {
        break missingId;
      }

      id = R.id.wrapper_controls;
      ConstraintLayout wrapperControls = ViewBindings.findChildViewById(rootView, id);
      if (wrapperControls == null) {
        break missingId;
      }

      id = R.id.wrapper_reset_rotate;
      MaterialButton wrapperResetRotate = ViewBindings.findChildViewById(rootView, id);
      if (wrapperResetRotate == null) {
        break missingId;
      }

      id = R.id.wrapper_rotate_by_angle;
      MaterialButton wrapperRotateByAngle = ViewBindings.findChildViewById(rootView, id);
      if (wrapperRotateByAngle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new UcropActivityBinding((ConstraintLayout) rootView, appbar, horizontalProgressRotate,
          horizontalProgressScale, imageViewLogo, progressFrame, recyclerViewScrollRatio, toolbar,
          ucrop, ucropBottomNavigation, ucropFrame, wrapperControls, wrapperResetRotate,
          wrapperRotateByAngle);
    }
    // Converts the numeric ID to its resource name so the exception message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
