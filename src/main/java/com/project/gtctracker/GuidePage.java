/*
 * Wraps the GuideView builder in a single call. The call highlights a target view with a title and
 * text, lets a tap anywhere dismiss it, and forwards the guide's dismiss event and its button
 * event to listeners supplied by the caller. The guide is shown immediately and returned so the
 * caller can keep a reference to it.
 */
package com.project.gtctracker;

import android.content.Context;
import android.view.View;

import com.project.gtctracker.guide.BtnListener;
import com.project.gtctracker.guide.GuideView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuidePage {

    public interface onGuideListener {
        void onDismiss(View view);
    }

    public interface onBtnListener {
        void onDismiss(View view);
    }

    /**
     * Both listeners are called without a null check, so callers must pass non-null instances for
     * each event that can fire.
     */
    public static GuideView show(Context c, View v,String title,String text, final onGuideListener listener, final onBtnListener btnListener){
        return new GuideView.Builder(c)
                .setTitle(title)
                .setContentText(text)
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.anywhere)
                .setTargetView(v)
                .setContentTextSize(12)
                .setTitleTextSize(14)
                .setBtnListener(new BtnListener() {
                    @Override
                    public void onDismiss(View view) {
                        btnListener.onDismiss(view);
                    }
                })
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        listener.onDismiss(view);
                    }
                })
                .build()
                .show();
    }

}
