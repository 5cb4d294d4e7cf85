package com.privevel.postermaker;

import J5.g_2;
import J5.h_2;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.Slider;

import d.i_2;

import layout.binding.DrawToolbarBinding;

import java.util.Iterator;

import p0.e0_2;

/**
 * Picks an image, places it as a sticker on drawView, and drives the crop and angle controls from
 * the draw toolbar layout.
 */
public final class TestActivity extends AppCompatActivity {

    private final g_2 bindingLazy;
    private d.c_2 pickImageLauncher;

    public TestActivity() {
        TestActivity activity = this;
        this.bindingLazy = h_2.a(() -> TestActivity.createBinding(activity));
        // Registering for an activity result must happen before the activity is started. AndroidX
        // throws if this is done later, so it is done in the constructor.
        this.pickImageLauncher = this.registerForActivityResult(new e.f_2(), uri -> TestActivity.onImagePicked(this, (Uri)uri));
    }

    private static final DrawToolbarBinding createBinding(TestActivity activity) {
        DrawToolbarBinding binding = DrawToolbarBinding.inflate(activity.getLayoutInflater());
        return binding;
    }

    private final DrawToolbarBinding getBinding() {
        return (DrawToolbarBinding)this.bindingLazy.getValue();
    }

    private static final void loadImage(TestActivity activity, Uri uri) {
        // A null uri, meaning nothing was chosen, is ignored.
        if(uri != null) {
            try {
                Log.d("_TAG_", "-30: " + uri.getPath());
                P4.c_2 options = new P4.c_2.b_2().w(true).u(true).t();
                // The listener adds the loaded bitmap to drawView as a sticker.
                P4.d_2.g().j(uri.toString(), options, new TestActivity$ImageLoadListener(activity));
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private static final void onPickImageClick(TestActivity activity, View view) {
        activity.pickImageLauncher.a(i_2.b(e.f_2.d_2.a, 0, false, null, 14, null));
    }

    private static final void onCropToggleClick(TestActivity activity, View view) {
        activity.getBinding().drawView.setCropEnable(!activity.getBinding().drawView.cropEnabled);
    }

    private static final void onCropSizeClick(TestActivity activity, View view) {
        // A click on a view already marked selected is ignored.
        if(!view.isSelected()) {
            activity.applyCropRatio(view);
        }
    }

    public static void onImagePicked(TestActivity activity, Uri uri) {
        TestActivity.loadImage(activity, uri);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(this.getBinding().getRoot());
        TestActivity activity = this;
        // undoButton opens the image picker here, not an undo.
        this.getBinding().undoButton.setOnClickListener((View view) -> TestActivity.onPickImageClick(activity, view));
        this.getBinding().eraseCrop.setOnClickListener((View view) -> TestActivity.onCropToggleClick(activity, view));
        this.getBinding().freeHandCrop.h((slider, value, fromUser) -> TestActivity.onSliderChanged(activity, slider, value, fromUser));
        LinearLayout layoutCropSize = this.getBinding().layoutCropSize;
        // Every view yielded for layoutCropSize gets the same listener, and its tag carries the
        // crop ratio.
        Iterator iterator = e0_2.a(layoutCropSize).iterator();
        while(iterator.hasNext()) {
            TestActivity listenerActivity = this;
            ((View)iterator.next()).setOnClickListener((View view) -> TestActivity.onCropSizeClick(listenerActivity, view));
        }
    }

    private final void applyCropRatio(View view) {
        // The tag must be non-null, and its string form is passed as the ratio.
        String s = view.getTag().toString();
        this.getBinding().drawView.setCropRatio(s);
    }

    public static final DrawToolbarBinding bindingOf(TestActivity activity) {
        return activity.getBinding();
    }

    public static void onSliderChanged(TestActivity activity, Slider slider, float value, boolean fromUser) {
        activity.onAngleChanged(slider, value, fromUser);
    }

    private final void onAngleChanged(Slider slider, float value, boolean fromUser) {
        // Only user drags change the angle, so programmatic slider updates do not feed back into
        // drawView.
        if(fromUser) {
            this.getBinding().drawView.setAngle(value);
        }
    }
}
