// Stand-in for ColorPickerView of the QuadFlask colour picker (com.flask.colorpicker), which no
// registry serves. Only the wheel-type constants are used.
package com.flask.colorpicker;

/**
 * Holds the wheel types of the colour picker.
 */
public class ColorPickerView {

    /**
     * How the colours are arranged.
     */
    public enum WHEEL_TYPE {
        /** Colour circles of many sizes. */
        FLOWER
    }
}
