package com.project.gtctracker.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.gtctracker.R;

/**
 * The card of a guide: a title, a text and a skip button.
 */
public class GuideMessageView extends LinearLayout {

    /**
     * Set once the user presses the skip button of any guide; the tours then mark every step
     * seen instead of going on.
     */
    public static boolean unGuide = false;

    private final TextView mTitleTextView;
    private final TextView mContentTextView;
    private final TextView btn_skip;

    /**
     * @param context the activity the guide is shown in
     */
    public GuideMessageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        setOrientation(VERTICAL);
        setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        setBackground(background);

        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.BLACK);
        mTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(mTitleTextView);

        mContentTextView = new TextView(context);
        mContentTextView.setTextColor(Color.DKGRAY);
        mContentTextView.setPadding(0, padding / 2, 0, padding / 2);
        addView(mContentTextView);

        btn_skip = new TextView(context);
        btn_skip.setText(R.string.guide_skip);
        btn_skip.setTextColor(Color.rgb(0x21, 0x96, 0xF3));
        btn_skip.setPadding(0, padding / 2, 0, 0);
        addView(btn_skip);
    }

    /**
     * @param title the card's title
     */
    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * @param content the card's text
     */
    public void setContentText(String content) {
        mContentTextView.setText(content);
    }

    /**
     * @param size the title's size in sp
     */
    public void setTitleTextSize(int size) {
        mTitleTextView.setTextSize(size);
    }

    /**
     * @param size the text's size in sp
     */
    public void setContentTextSize(int size) {
        mContentTextView.setTextSize(size);
    }

    /**
     * @return the skip button
     */
    public TextView getBtn_skip() {
        return btn_skip;
    }
}
