// Stand-in for ColorPickerClickListener of the QuadFlask colour picker (com.flask.colorpicker),
// which no registry serves.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Told the picked colour when the positive button is pressed.
 */
public interface ColorPickerClickListener {
    /**
     * @param dialog        the dialog
     * @param selectedColor the picked colour, ARGB
     * @param allColors     the picked colours (here the one picked)
     */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
