/*
 * An image view whose height is measured under the width constraint, ignoring any height from its
 * layout parameters. An exact width of 300 px gives 300 by 300.
 */
package com.privevel.postermaker.style.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageViewW extends AppCompatImageView {
    public SquareImageViewW(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Uses the width spec for both dimensions to stay square
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
