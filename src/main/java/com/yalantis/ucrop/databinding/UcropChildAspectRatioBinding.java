/*
 * Binds one aspect-ratio row: a ConstraintLayout root holding a MaterialButton. AspectRatioAdapter
 * uses that button for the title, the selected state and click handling. inflate creates the row,
 * and bind looks up the button, throwing if it is absent.
 */
package com.yalantis.ucrop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.yalantis.ucrop.R;

public final class UcropChildAspectRatioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton textView;

  private UcropChildAspectRatioBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UcropChildAspectRatioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UcropChildAspectRatioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row takes layout parameters from parent without being added to it. AspectRatioAdapter
    // passes false here, leaving attachment to the RecyclerView.
    View root = inflater.inflate(R.layout.ucrop_child_aspect_ratio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UcropChildAspectRatioBinding bind(@NonNull View rootView) {
    int id;
    // id holds the ID being looked up so that, if the button is missing, the exception below can
    // name it by its resource name.
    missingId: {
      id = R.id.text_view;
      MaterialButton textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new UcropChildAspectRatioBinding((ConstraintLayout) rootView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
