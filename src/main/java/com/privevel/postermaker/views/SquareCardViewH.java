/*
 * Card that measures itself square from the height: the parent's height constraint is passed for
 * both dimensions and the width constraint is ignored.
 */
package com.privevel.postermaker.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SquareCardViewH extends CardView {

    public SquareCardViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
