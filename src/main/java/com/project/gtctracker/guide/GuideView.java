package com.project.gtctracker.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.project.gtctracker.event.SkipGuide;

import org.greenrobot.eventbus.EventBus;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * A guide over the whole activity: it dims the screen except around its target view and shows a
 * {@link GuideMessageView} next to the target. A tap closes it and tells the guide listener; the
 * skip button also sets {@link GuideMessageView#unGuide}, posts {@link SkipGuide} and tells the
 * button listener first.
 */
public class GuideView extends FrameLayout {

    private static final int DIM_COLOR = 0xB3000000;

    private final View target;
    private final GuideMessageView mMessageView;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF targetRect = new RectF();
    private final Path dimPath = new Path();
    private Gravity mGravity;
    private DismissType dismissType;
    private GuideListener mGuideListener;
    private BtnListener mBtnListener;
    private boolean mIsShowing;

    private GuideView(Context context, View view) {
        super(context);
        target = view;
        setWillNotDraw(false);
        dimPaint.setColor(DIM_COLOR);
        mMessageView = new GuideMessageView(context);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
        addView(mMessageView, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            if (dismissType == DismissType.anywhere) {
                dismiss();
            }
        });
        mMessageView.getBtn_skip().setOnClickListener(v -> {
            GuideMessageView.unGuide = true;
            EventBus.getDefault().post(new SkipGuide());
            if (mBtnListener != null) {
                mBtnListener.onDismiss(v);
            }
            dismiss();
        });
    }

    /**
     * @return the guide's card
     */
    public GuideMessageView getmMessageView() {
        return mMessageView;
    }

    /**
     * Adds the guide over the activity's window.
     *
     * @return this guide
     */
    public GuideView show() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIsShowing = true;
        return this;
    }

    /**
     * Removes the guide and tells the guide listener, once.
     */
    public void dismiss() {
        if (!mIsShowing) {
            return;
        }
        mIsShowing = false;
        ((ViewGroup) getParent()).removeView(this);
        if (mGuideListener != null) {
            mGuideListener.onDismiss(target);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] own = new int[2];
        int[] of = new int[2];
        getLocationOnScreen(own);
        target.getLocationOnScreen(of);
        float margin = 4 * getResources().getDisplayMetrics().density;
        targetRect.set(of[0] - own[0] - margin, of[1] - own[1] - margin,
                of[0] - own[0] + target.getWidth() + margin, of[1] - own[1] + target.getHeight() + margin);
        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addRoundRect(targetRect, margin * 2, margin * 2, Path.Direction.CW);

        // Gravity.auto: below a target in the upper half of the screen, else above it.
        int w = mMessageView.getMeasuredWidth();
        int h = mMessageView.getMeasuredHeight();
        int x = Math.max(0, Math.min(getWidth() - w, (int) targetRect.centerX() - w / 2));
        boolean below = mGravity != Gravity.auto || targetRect.centerY() < getHeight() / 2f;
        int y = below ? (int) (targetRect.bottom + margin) : (int) (targetRect.top - margin) - h;
        y = Math.max(0, Math.min(getHeight() - h, y));
        mMessageView.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(dimPath, dimPaint);
    }

    /**
     * Builds a {@link GuideView}.
     */
    public static class Builder {
        private final Context context;
        private View targetView;
        private String title, contentText;
        private Gravity gravity;
        private DismissType dismissType;
        private int contentTextSize, titleTextSize;
        private BtnListener btnListener;
        private GuideListener guideListener;

        /**
         * @param context the activity to show the guide in
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param title the card's title
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * @param contentText the card's text
         */
        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        /**
         * @param gravity where the card sits next to the target
         */
        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * @param dismissType which tap closes the guide
         */
        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        /**
         * @param view the view the guide points at
         */
        public Builder setTargetView(View view) {
            this.targetView = view;
            return this;
        }

        /**
         * @param size the text's size in sp
         */
        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        /**
         * @param size the title's size in sp
         */
        public Builder setTitleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        /**
         * @param btnListener told when the skip button is pressed, with the button
         */
        public Builder setBtnListener(BtnListener btnListener) {
            this.btnListener = btnListener;
            return this;
        }

        /**
         * @param guideListener told when the guide closes, with the target view
         */
        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        /**
         * @return the guide, not yet shown
         */
        public GuideView build() {
            GuideView guideView = new GuideView(context, targetView);
            guideView.mGravity = gravity;
            guideView.dismissType = dismissType;
            guideView.mBtnListener = btnListener;
            guideView.mGuideListener = guideListener;
            guideView.mMessageView.setTitle(title);
            guideView.mMessageView.setContentText(contentText);
            if (titleTextSize != 0) {
                guideView.mMessageView.setTitleTextSize(titleTextSize);
            }
            if (contentTextSize != 0) {
                guideView.mMessageView.setContentTextSize(contentTextSize);
            }
            return guideView;
        }
    }
}
