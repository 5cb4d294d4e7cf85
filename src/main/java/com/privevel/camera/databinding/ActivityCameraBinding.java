/*
 * Binds the activity_camera layout's views to typed fields. The inflate methods build the view
 * tree and pass its root to bind. bind looks up each required child by id and throws, naming the
 * first id it could not find. The root itself must be a ConstraintLayout; it is returned by
 * getRoot and also stored as the container field. The three buttons and the progress card found by
 * bind are non-null.
 */
package com.privevel.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.privevel.camera.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityCameraBinding implements ViewBinding {

    public final MaterialButton captureButton;

    public final MaterialButton captureCloseButton;

    public final MaterialButton captureFlipButton;

    public final ConstraintLayout container;

    public final MaterialCardView progressCard;

    private final ConstraintLayout rootView;

    /**
     * Private, so bind is the only way to create an instance, and it does so only after every
     * lookup has succeeded.
     */
    private ActivityCameraBinding(ConstraintLayout rootView, MaterialButton captureButton, MaterialButton captureCloseButton, MaterialButton captureFlipButton, ConstraintLayout container, MaterialCardView progressCard) {
        super();
        this.rootView = rootView;
        this.captureButton = captureButton;
        this.captureCloseButton = captureCloseButton;
        this.captureFlipButton = captureFlipButton;
        this.container = container;
        this.progressCard = progressCard;
    }

    public static ActivityCameraBinding bind(View rootView) {
        // id holds the last looked-up view id so the error names the missing one
        int id = R.id.captureButton;
        MaterialButton captureButton = ViewBindings.findChildViewById(rootView, id);
        if(captureButton != null) {
            id = R.id.captureCloseButton;
            MaterialButton captureCloseButton = ViewBindings.findChildViewById(rootView, id);
            if(captureCloseButton != null) {
                id = R.id.captureFlipButton;
                MaterialButton captureFlipButton = ViewBindings.findChildViewById(rootView, id);
                if(captureFlipButton != null) {
                    // The cast sits between lookups, so a root that is not a ConstraintLayout
                    // throws ClassCastException rather than the missing-view error.
                    ConstraintLayout container = (ConstraintLayout)rootView;
                    id = R.id.progressCard;
                    MaterialCardView progressCard = ViewBindings.findChildViewById(rootView, id);
                    if(progressCard != null) {
                        // The same root object is passed twice, as rootView and as container.
                        return new ActivityCameraBinding(container, captureButton, captureCloseButton, captureFlipButton, container, progressCard);
                    }
                }
            }
        }
        // Reached when any lookup returns null. For example, if captureButton is found but
        // captureCloseButton is not, the message names captureCloseButton.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    public static ActivityCameraBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout parameters are not resolved against any container.
        return ActivityCameraBinding.inflate(inflater, null, false);
    }

    public static ActivityCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached and adds the view afterwards; passing the parent still lets
        // its layout parameters apply. When attachToParent is true, parent must be non-null or
        // addView throws.
        View root = inflater.inflate(R.layout.activity_camera, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return ActivityCameraBinding.bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
