/*
 * Hosts a drawing view, loads an image picked from the device, and adds that image to the view as
 * a sticker. The layout binding is created lazily on the first getBinding call and reused after
 * that. onCreate sets the binding as content and wires the controls: the undo button opens the
 * picker, the redo button toggles cropping, the size slider sets the angle, and each child of the
 * colour row applies the crop ratio stored in its tag. A picked uri passes through onImagePicked
 * to loadImage, whose listener adds the decoded bitmap once loading finishes.
 */
package com.privevel.postermaker;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.evrolix.mystickers.Sticker;
import com.google.android.material.slider.Slider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import common.StickerType;
import kotlin.Lazy;
import kotlin.LazyKt;
import layout.binding.DrawToolbarBinding;

public final class TestActivity extends AppCompatActivity {

    /**
     * Inflation is deferred until getBinding is first called, which here happens in onCreate,
     * after the activity's window exists.
     */
    private final Lazy<DrawToolbarBinding> bindingLazy;
    private ActivityResultLauncher<String> pickImageLauncher;

    public TestActivity() {
        TestActivity activity = this;
        this.bindingLazy = LazyKt.lazy(() -> TestActivity.createBinding(activity));
        // Registering in the constructor meets the Activity Result API rule that launchers are
        // registered before the activity reaches the started state.
        this.pickImageLauncher = this.registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> TestActivity.onImagePicked(this, uri));
    }

    private static final DrawToolbarBinding createBinding(TestActivity activity) {
        return DrawToolbarBinding.inflate(activity.getLayoutInflater());
    }

    private final DrawToolbarBinding getBinding() {
        return this.bindingLazy.getValue();
    }

    /**
     * GetContent delivers null when the user cancels, so nothing happens in that case. Loading is
     * asynchronous, and its result arrives later at ImageLoadListener. Exceptions thrown while
     * starting the load are printed and then ignored.
     */
    private static final void loadImage(TestActivity activity, Uri uri) {
        if(uri != null) {
            try {
                Log.d("_TAG_", "-30: " + uri.getPath());
                // Applies EXIF orientation when decoding and keeps the decoded bitmap in the
                // memory cache, so the same uri is not decoded again.
                DisplayImageOptions options = new DisplayImageOptions.Builder().considerExifParams(true).cacheInMemory(true).build();
                ImageLoader.getInstance().loadImage(uri.toString(), options, new ImageLoadListener(activity));
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private static final void onPickImageClick(TestActivity activity, View view) {
        activity.pickImageLauncher.launch("image/*");
    }

    private static final void onCropToggleClick(TestActivity activity, View view) {
        // Reads the current cropEnabled flag and passes its negation, so each click flips cropping
        // on or off.
        activity.getBinding().drawView.setCropEnable(!activity.getBinding().drawView.cropEnabled);
    }

    private static final void onCropSizeClick(TestActivity activity, View view) {
        // A child already marked selected does nothing; otherwise its tag sets the crop ratio.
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
        this.getBinding().undoButton.setOnClickListener((View view) -> TestActivity.onPickImageClick(activity, view));
        this.getBinding().redoButton.setOnClickListener((View view) -> TestActivity.onCropToggleClick(activity, view));
        this.getBinding().sizeSlider.addOnChangeListener((slider, value, fromUser) -> TestActivity.onSliderChanged(activity, slider, value, fromUser));
        LinearLayout layoutCropSize = this.getBinding().colorRow;
        // Listeners are attached only to the children present at this point; children added later
        // get none.
        for(int i = 0; i < layoutCropSize.getChildCount(); i++) {
            layoutCropSize.getChildAt(i).setOnClickListener((View view) -> TestActivity.onCropSizeClick(activity, view));
        }
    }

    private final void applyCropRatio(View view) {
        // Each crop-size child needs a tag; without one, getTag() returns null and toString throws
        // NullPointerException.
        this.getBinding().drawView.setCropRatio(view.getTag().toString());
    }

    /**
     * Gives ImageLoadListener access to the lazily created binding.
     */
    public static final DrawToolbarBinding bindingOf(TestActivity activity) {
        return activity.getBinding();
    }

    public static void onSliderChanged(TestActivity activity, Slider slider, float value, boolean fromUser) {
        activity.onAngleChanged(slider, value, fromUser);
    }

    private final void onAngleChanged(Slider slider, float value, boolean fromUser) {
        // Changes not made by the user are ignored, so setting the slider value in code does not
        // re-apply the angle.
        if(fromUser) {
            this.getBinding().drawView.setAngle(value);
        }
    }

    /**
     * Keeps a reference to the activity so the callbacks, which run after loadImage has returned,
     * can reach its drawing view.
     */
    static final class ImageLoadListener extends SimpleImageLoadingListener {
        final TestActivity activity;

        ImageLoadListener(TestActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            super.onLoadingComplete(imageUri, view, bitmap);
            // A null bitmap adds nothing.
            if(bitmap != null) {
                // Builds the sticker from the drawing view, the application context, the uri and
                // the bitmap, marks it as a LOGO with its handles visible, and adds it.
                TestActivity.bindingOf(this.activity).drawView.addSticker(new Sticker(TestActivity.bindingOf(this.activity).drawView, this.activity.getApplicationContext(), imageUri, bitmap).setShowHandles(true).setType(StickerType.LOGO));
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            // Prints only when both failReason and failReason.getCause() are non-null.
            if(failReason != null && failReason.getCause() != null) {
                failReason.getCause().printStackTrace();
            }
        }
    }
}
