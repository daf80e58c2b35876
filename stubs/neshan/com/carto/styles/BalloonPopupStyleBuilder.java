// Stand-in for com.carto.styles.BalloonPopupStyleBuilder of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.styles;

/**
 * Collects the settings of an info window style.
 */
public class BalloonPopupStyleBuilder {
    private float verticalOffset;
    private float horizontalOffset;

    /**
     * Sets how far above its point the window stands.
     */
    public void setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    /**
     * Sets how far beside its point the window stands.
     */
    public void setHorizontalOffset(float horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    /**
     * @return a style with the current settings
     */
    public BalloonPopupStyle buildStyle() {
        return new BalloonPopupStyle(verticalOffset, horizontalOffset);
    }
}
