// Stand-in for listener.GuideListener of the ShowCaseView library (smartdevelop.ir.eram.showcaseviewlib),
// which no registry serves.
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

/**
 * Told when a guide closes.
 */
public interface GuideListener {
    /**
     * @param view the guide's target view
     */
    void onDismiss(View view);
}
