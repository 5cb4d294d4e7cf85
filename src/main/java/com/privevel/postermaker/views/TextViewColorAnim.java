/*
 * Text label with a top icon whose text color and icon tint switch between a selected and an
 * unselected color. Attributes set both colors, the icon size, the text size and the initial
 * state, and a bitmap top icon is rescaled to a square of the icon size. A state change either
 * tints at once or animates both colors through ValueAnimator's ARGB interpolation. A top compound
 * drawable is required, since every color update tints it.
 */
package com.privevel.postermaker.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.privevel.postermaker.R;
import com.privevel.postermaker.app.UnitUtils;
import com.privevel.postermaker.ViewAttrs;

public class TextViewColorAnim extends AppCompatTextView {
    /**
     * Defaults used when no attributes are given; when attributes exist, selected falls back to
     * false instead.
     */
    boolean selected = true;
    int selectedColor = Color.BLACK; // Selected color
    int unselectedColor = Color.GRAY; // Unselected color
    /**
     * Icon edge length in pixels; this 28 is always replaced in applyAttributes.
     */
    float iconSize = 28;


    public TextViewColorAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Starts at 28 dp in pixels; when attributes exist, index 0 replaces it and falls back to
        // a plain 28 px.
        iconSize = UnitUtils.dpToPx(context, 28.0f);
        if (attrs != null) {
            // Indices as read here: 0 icon size, 1 selected, 2 text size in sp, 3 unselected
            // color, 4 selected color.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ViewAttrs.styleable);

            //fetch values from attr
            selected = typedArray.getBoolean(1, false);
            selectedColor = typedArray.getColor(4, ContextCompat.getColor(getContext(), R.color.colorPrimary));
            unselectedColor = typedArray.getColor(3, ContextCompat.getColor(getContext(), R.color.colorAccent));
            iconSize = typedArray.getDimensionPixelSize(0, 28);
            selected = typedArray.getBoolean(1, false);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, typedArray.getInteger(2, 12));
            //recycle
            typedArray.recycle();
        }


        // Only a BitmapDrawable is rescaled; other drawable types keep their own size.
        Drawable drawable = getCompoundDrawables()[1]; //get TOP drawable

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

            Bitmap deviceDefault = bitmapDrawable.getBitmap();
            // Scales with filtering to iconSize on both sides, so a non-square source is stretched
            // into a square.
            BitmapDrawable bitDepacDeviceDefault = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(deviceDefault, (int) iconSize, (int) iconSize, true));

            setCompoundDrawablesWithIntrinsicBounds(null, bitDepacDeviceDefault, null, null);
        }
        // Applies the initial tint, which needs the top drawable to be present.
        setSelectedWithoutAnimation(selected);

    }

    /**
     * Each animation frame sets both the text color and the icon tint to the interpolated ARGB
     * value.
     */
    private void updateSelectedColors(ValueAnimator animator) {
        setTextColor((Integer) animator.getAnimatedValue());
        getCompoundDrawables()[1].setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
    }

    private void updateUnselectedColors(ValueAnimator animator) {
        setTextColor((Integer) animator.getAnimatedValue());
        getCompoundDrawables()[1].setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * The state field is set at once, while the colors reach their end value only when the
     * animation finishes.
     */
    public void setSelectedWithAnimation(boolean selected) {
        if (selected) {
            ValueAnimator selectAnimation = ValueAnimator.ofArgb(unselectedColor, selectedColor);
            selectAnimation.addUpdateListener(this::updateSelectedColors);
            selectAnimation.start();
        } else {
            ValueAnimator unSelectAnimation = ValueAnimator.ofArgb(selectedColor, unselectedColor);
            unSelectAnimation.addUpdateListener(this::updateUnselectedColors);
            unSelectAnimation.start();
        }
        this.selected = selected;
    }

    /**
     * Set selected value without animation
     *
     * @param selected is selected?
     */
    public void setSelectedWithoutAnimation(boolean selected) {
        this.selected = selected;
        setTextColor(selected ? selectedColor : unselectedColor);
        // SRC_IN replaces the icon's colors with the flat tint while keeping the icon's alpha
        // shape.
        getCompoundDrawables()[1].setColorFilter((selected ? selectedColor : unselectedColor), PorterDuff.Mode.SRC_IN);
    }
}
