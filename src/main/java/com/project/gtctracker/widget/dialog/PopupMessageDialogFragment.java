/*
 * A configurable popup. Its title, description, two buttons, icon, close button and loading state
 * are set through init and setPopupIcon before the view is built, then applied once by initViews.
 * Text values may be a String or an Integer string resource id. Button and close taps report to a
 * DialogButtonsClickListener and dismiss after a 250 ms slide-out, and dismissal reports
 * onDismissed. A separate onPopupMessageListener hears onPause and back presses, whether they come
 * from the dialog or from a BackPressHardware event.
 */
package com.project.gtctracker.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.project.gtctracker.R;
import com.project.gtctracker.event.BackPressHardware;
import com.project.gtctracker.helper.AnimationHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.rey.material.widget.ProgressView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopupMessageDialogFragment extends BaseDialog {

    /**
     * Typed Object so each can hold a literal String or an Integer string resource id; any other
     * type fails the cast in initViews.
     */
    private Object titleRes, descriptionRes, rightButtonTextResId, leftButtonTextResId;
    private boolean showCloseButton, showLoadingProgress;
    private DialogButtonsClickListener listener;
    private String popupIconText;

    private View rootView;
    private onPopupMessageListener onPopupMessageListener;
    private String messageType;
    private ObjectAnimator infiniteAnimation;
    private View popupBalloon;

    /**
     * Supplies a Dialog whose back press first tells onPopupMessageListener, when set, and then
     * runs the default handling, which cancels a cancelable dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                if (onPopupMessageListener !=null){
                    onPopupMessageListener.onBackPress(true);
                }
                super.onBackPressed();
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the fragment's pause to the popup listener when one is set.
        if (onPopupMessageListener !=null){
            onPopupMessageListener.onPause();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.dialog_popup_message, container);

        // initViews runs only while attached; an exception, such as a text value of the wrong
        // type, is printed and leaves the remaining views unconfigured.
        if (isAdded()) {
            try {
                initViews(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        rootView.post(() -> {
            try {
                YoYo.with(Techniques.BounceInUp).playOn(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Returning false leaves each key event unconsumed, so normal key handling continues.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        return rootView;
    }

    public void setOnPopupMessageListener(PopupMessageDialogFragment.onPopupMessageListener onPopupMessageListener) {
        this.onPopupMessageListener = onPopupMessageListener;
    }

    /**
     * Receives BackPressHardware events on the main thread while this fragment is registered with
     * EventBus; only events whose flag is true are forwarded.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onBackPress(BackPressHardware event) {
        if (event.onBackPress){
            onPopupMessageListener.onBackPress(event.onBackPress);
        }
    }

    private void initViews(final View root) {
        popupBalloon = root.findViewById(R.id.popup_balloon);
        if (titleRes != null) {
            // A String is used as it is; otherwise the value is cast to Integer and resolved with
            // getString.
            String title = (titleRes instanceof String) ? (String) titleRes : getString((Integer) titleRes);
            ((TextView) root.findViewById(R.id.popup_title)).setText(title);
        }

        // The description view is made visible only when text is given.
        if (descriptionRes != null) {
            String description =
                    (descriptionRes instanceof String) ? (String) descriptionRes : getString((Integer) descriptionRes);
            TextView descriptionTv = (TextView) root.findViewById(R.id.popup_description);
            descriptionTv.setVisibility(View.VISIBLE);
            descriptionTv.setText(description);
        }

        TextView yesTv = (TextView) root.findViewById(R.id.popup_rightButton);
        // Without text the right button is hidden and gets no click handler.
        if (rightButtonTextResId != null) {
            yesTv.setText((rightButtonTextResId instanceof String) ? (String) rightButtonTextResId
                    : getString((Integer) rightButtonTextResId));
            // The listener is notified right away, before the slide-out ends and the dialog is
            // dismissed; a failure starting the animation is printed and the callback still runs.
            yesTv.setOnClickListener(v -> {

                try {
                    YoYo.with(Techniques.SlideOutDown)
                            .duration(250)
                            .withListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    PopupMessageDialogFragment.this.dismiss();

                                }
                            })
                            .playOn(rootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onSecondButtonClick();
                }
            });
        } else {
            yesTv.setVisibility(View.GONE);
        }

        TextView noTv = (TextView) root.findViewById(R.id.popup_leftButton);
        // Right-to-left languages swap the button backgrounds
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            noTv.setBackground(getActivity().getResources().getDrawable(R.drawable.popup_right_btn_selector));
            yesTv.setBackground(getActivity().getResources().getDrawable(R.drawable.popup_left_btn_selector));
        }
        if (leftButtonTextResId != null) {
            noTv.setText((leftButtonTextResId instanceof String) ? (String) leftButtonTextResId
                    : getString((Integer) leftButtonTextResId));
            // Same order as the right button: onFirstButtonClick fires at tap time and dismissal
            // follows the animation, with any dismiss failure ignored.
            noTv.setOnClickListener(v -> {

                YoYo.with(Techniques.SlideOutDown)
                        .duration(250)
                        .withListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    PopupMessageDialogFragment.this.dismiss();
                                } catch (Exception ignored) {

                                }
                            }
                        })
                        .playOn(rootView);

                if (listener != null) {
                    listener.onFirstButtonClick();
                }
            });
        } else {
            noTv.setVisibility(View.GONE);
        }

        // Null or empty icon text falls back to the warning icon string.
        if (!TextUtils.isEmpty(popupIconText)) {
            ((TextView) root.findViewById(R.id.popup_icon)).setText(popupIconText);
        } else {
            ((TextView) root.findViewById(R.id.popup_icon)).setText(getString(R.string.icon_warning));
        }
        final View closeButton = root.findViewById(R.id.popup_closeButton);
        // The close button's dismissal and onThreeButtonClick both run inside the callback passed
        // to AnimationHelper.clickAnimation.
        if (showCloseButton) {
            closeButton.setOnClickListener(v -> {
                AnimationHelper.clickAnimation(closeButton, () -> {
                    YoYo.with(Techniques.SlideOutDown)
                            .duration(250)
                            .withListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    PopupMessageDialogFragment.this.dismiss();

                                }
                            })
                            .playOn(rootView);
                    if (listener != null) {
                        listener.onThreeButtonClick();
                    }
                });
            });
        } else {
            closeButton.setVisibility(View.GONE);
        }

        // Loading mode replaces the icon with a started progress view and hides the title and
        // buttons, even buttons configured above.
        if (showLoadingProgress) {
            root.findViewById(R.id.popup_icon).setVisibility(View.GONE);
            ProgressView loadingProgress = (ProgressView) root.findViewById(R.id.popup_loadingProgress);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.start();
            root.findViewById(R.id.popup_buttonsContainer).setVisibility(View.GONE);
            root.findViewById(R.id.popup_title).setVisibility(View.GONE);
            root.findViewById(R.id.popup_icon).setVisibility(View.GONE);
        }

        // Any non-null messageType hides the buttons, whatever its value.
        if (messageType != null) {
            root.findViewById(R.id.popup_buttonsContainer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops the looping animation, if one was set, before the dialog is torn down; the button
        // listener learns of the dismissal last.
        if (infiniteAnimation != null) {
            infiniteAnimation.cancel();
        }
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Must be called before the view is created, since initViews reads these values only once.
     * leftButtonTextResId feeds the left button and onFirstButtonClick; rightButtonTextResId feeds
     * the right button and onSecondButtonClick.
     */
    public void init(
            String messageType, Object titleRes, Object descriptionRes, Object leftButtonTextResId,
            Object rightButtonTextResId, boolean showCloseButton, boolean showLoadingProgress,
            DialogButtonsClickListener listener
    ) {
        this.messageType = messageType;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.leftButtonTextResId = leftButtonTextResId;
        this.rightButtonTextResId = rightButtonTextResId;
        this.showCloseButton = showCloseButton;
        this.showLoadingProgress = showLoadingProgress;
        this.listener = listener;
    }

    /**
     * Replaces the default warning icon text; it takes effect only if set before initViews runs.
     */
    public void setPopupIcon(String text) {
        this.popupIconText = text;
    }

    /**
     * Set through setOnPopupMessageListener; onBackPress receives true from both back-press paths.
     */
    public interface onPopupMessageListener {
        void onPause();
        void onBackPress(boolean backPress);
    }
}
