/*
 * Keeps a preferred text size and shrinks the drawn size, one pixel at a time, until the whole
 * text fits the padded width. The preferred size is set on construction and by setTextSize.
 * Changes to the text, to the view size or to the size itself all call refitText. refitText writes
 * only the drawn size, so the preferred size is kept for the next fit.
 */
package com.project.gtctracker.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text view that shrinks its text size until the text fits its width.
 */
public class AutoScaleTextView extends AppCompatTextView {

    /**
     * This is in pixels. Shrinking stops here even if the text is still too wide.
     */
    private static final float MIN_TEXT_SIZE_PX = 8;
    /**
     * The preferred size is in pixels, because getTextSize reports pixels whatever unit was used
     * to set it.
     */
    private float preferredTextSize;

    public AutoScaleTextView(Context context) {
        super(context);
        preferredTextSize = getTextSize();
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferredTextSize = getTextSize();
    }

    /**
     * Sets the largest text size; the shown size may be smaller so the text fits.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        preferredTextSize = getTextSize();
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refitText();
    }

    private void refitText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so fitting waits for onSizeChanged.
        if (width <= 0 || preferredTextSize <= 0) {
            return;
        }
        // A copy is measured so the view's own paint is not changed during the trial sizes.
        Paint paint = new Paint(getPaint());
        String text = getText().toString();
        float size = preferredTextSize;
        paint.setTextSize(size);
        // For example, with a preferred size of 40px and text measuring 250px in a 200px width,
        // the size drops 39, 38, and so on until the text measures 200px or less, or the size
        // reaches 8.
        while (size > MIN_TEXT_SIZE_PX && paint.measureText(text) > width) {
            size--;
            paint.setTextSize(size);
        }
        // This calls super so the preferred size is not overwritten and refitText is not entered
        // again.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
