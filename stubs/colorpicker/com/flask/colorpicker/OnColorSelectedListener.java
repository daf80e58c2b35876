// Stand-in for OnColorSelectedListener of the QuadFlask colour picker (com.flask.colorpicker),
// which no registry serves.
package com.flask.colorpicker;

/**
 * Told each time the user taps a colour.
 */
public interface OnColorSelectedListener {
    /**
     * @param selectedColor the colour, ARGB
     */
    void onColorSelected(int selectedColor);
}
