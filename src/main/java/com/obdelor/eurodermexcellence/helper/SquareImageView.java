/*
 * An image view that always comes out square, with its height set to its own width.
 */
package com.obdelor.eurodermexcellence.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // standard behaviour
        // The parent's measure runs first, so the width already reflects the layout constraints
        // and the image. The height it produced is then replaced by that width.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); // Snap to width
    }

}
