// Stand-in for com.carto.styles.BalloonPopupStyle of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.styles;

/**
 * How an info window is drawn; made by BalloonPopupStyleBuilder.
 */
public class BalloonPopupStyle {
    private final float verticalOffset;
    private final float horizontalOffset;

    BalloonPopupStyle(float verticalOffset, float horizontalOffset) {
        this.verticalOffset = verticalOffset;
        this.horizontalOffset = horizontalOffset;
    }
}
