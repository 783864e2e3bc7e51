/*
 * Draws the content description as a caption under the image. The constructor reserves one text
 * line in the bottom padding, onMeasure widens the button when the caption is wider than the
 * image, and onDraw writes the caption centred in that reserved strip.
 */
package com.zendatro.weathercastermini.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * An image button that writes its content description under its image, so that a button shown by a plain shape
 * still says what it does.
 */
public class CaptionedImageButton extends ImageButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CaptionedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        // Bottom padding grows by one line's font spacing, rounded up, so the image lays out above
        // the caption strip; a spacing of 13.2 px adds 14 px.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom() + (int) Math.ceil(mPaint.getFontSpacing()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int captionWidth = (int) Math.ceil(mPaint.measureText(caption())) + getPaddingLeft() + getPaddingRight();
        // Widens only when the parent does not fix the width, and resolveSize still caps it under
        // AT_MOST.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && captionWidth > getMeasuredWidth()) {
            setMeasuredDimension(resolveSize(captionWidth, widthMeasureSpec), getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ascent is negative, so the baseline sits one ascent below the strip's top; with height
        // 100, bottom padding 20 and ascent -10, the baseline is at 90.
        canvas.drawText(caption(), getWidth() / 2f, getHeight() - getPaddingBottom() - mPaint.ascent(), mPaint);
    }

    private String caption() {
        // A null description gives an empty caption, so measureText and drawText never get null.
        return getContentDescription() == null ? "" : getContentDescription().toString();
    }
}
