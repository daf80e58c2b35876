// Stand-in for ColorPickerDialogBuilder of the QuadFlask colour picker (com.flask.colorpicker),
// which no registry serves.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a dialog that shows rows of colour swatches (one per hue step, {@code density} of
 * them); tapping one selects it, and the positive button hands the selected colour on. The
 * initial colour is selected until the user taps another.
 */
public class ColorPickerDialogBuilder {

    private static final int PER_ROW = 6;

    private final Context context;
    private final AlertDialog.Builder builder;
    private int selectedColor = Color.WHITE;
    private int density = 12;
    private boolean alphaSlider;
    private OnColorSelectedListener onColorSelectedListener;
    private final List<View> swatches = new ArrayList<>();

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    /**
     * @param context the dialog's context
     * @return a new builder
     */
    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    /**
     * @param titleId string resource of the title
     */
    public ColorPickerDialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    /**
     * @param initialColor the colour selected when the dialog opens
     */
    public ColorPickerDialogBuilder initialColor(int initialColor) {
        selectedColor = initialColor;
        return this;
    }

    /**
     * @param wheelType how the colours are arranged (all types show the same rows of swatches)
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /**
     * @param showAlphaSlider without the slider every colour handed on is opaque
     */
    public ColorPickerDialogBuilder showAlphaSlider(boolean showAlphaSlider) {
        alphaSlider = showAlphaSlider;
        return this;
    }

    /**
     * @param density how many colours are offered
     */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    /**
     * @param listener told each colour the user taps
     */
    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
        return this;
    }

    /**
     * @param text     the button's label
     * @param listener told the selected colour when the button is pressed
     */
    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, (dialog, which) -> {
            int color = alphaSlider ? selectedColor : selectedColor | 0xFF000000;
            listener.onClick(dialog, color, new Integer[]{color});
        });
        return this;
    }

    /**
     * @param textId   string resource of the button's label
     * @param listener told when the button is pressed
     */
    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    /**
     * @return the dialog, not yet shown
     */
    public AlertDialog build() {
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding((int) (16 * dp), (int) (16 * dp), (int) (16 * dp), 0);
        LinearLayout row = null;
        for (int i = 0; i < density; i++) {
            if (i % PER_ROW == 0) {
                row = new LinearLayout(context);
                rows.addView(row);
            }
            final int color = Color.HSVToColor(new float[]{360f * i / density, 0.8f, 0.9f});
            View swatch = new View(context);
            swatch.setTag(color);
            swatch.setOnClickListener(v -> select(color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (36 * dp), (int) (36 * dp));
            params.setMargins((int) (4 * dp), (int) (4 * dp), (int) (4 * dp), (int) (4 * dp));
            row.addView(swatch, params);
            swatches.add(swatch);
        }
        mark();
        builder.setView(rows);
        return builder.create();
    }

    private void select(int color) {
        selectedColor = color;
        mark();
        if (onColorSelectedListener != null) {
            onColorSelectedListener.onColorSelected(alphaSlider ? color : color | 0xFF000000);
        }
    }

    /** Draws each swatch as a circle; the selected one gets a dark ring. */
    private void mark() {
        for (View swatch : swatches) {
            int color = (Integer) swatch.getTag();
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            if (color == selectedColor) {
                circle.setStroke((int) (3 * context.getResources().getDisplayMetrics().density), Color.DKGRAY);
            }
            swatch.setBackground(circle);
        }
    }
}
