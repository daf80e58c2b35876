// Stand-in for RadialPickerLayout of the Persian material date/time picker library
// (com.mohamadamin.persianmaterialdatetimepicker), which no registry serves.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The view of the time picker that holds the hour and minute pickers; handed to the listener.
 */
public class RadialPickerLayout extends LinearLayout {

    /**
     * @param context the dialog's context
     */
    public RadialPickerLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
