// Stand-in for uCrop's UCropView: the crop image view with the overlay above it, joined so the overlay's rectangle drives the crop.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.yalantis.ucrop.databinding.UcropViewBinding;

public class UCropView extends FrameLayout {
    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;
    private boolean configChanged;

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        UcropViewBinding binding = UcropViewBinding.inflate(LayoutInflater.from(context), this);
        cropImageView = binding.imageViewCrop;
        overlayView = binding.viewOverlay;
        cropImageView.overlay = overlayView;
        overlayView.cropImageView = cropImageView;
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    /** Whether the user changed the crop (ratio, rotation, scale); the screen sets it. */
    public boolean isConfigChanged() {
        return configChanged;
    }

    public void setConfigChanged(boolean configChanged) {
        this.configChanged = configChanged;
    }
}
