/*
 * Image view that measures itself square from the width: the parent's width constraint is passed
 * for both dimensions and the height constraint is ignored.
 */
package com.privevel.postermaker.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageViewW extends AppCompatImageView {

    public SquareImageViewW(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
