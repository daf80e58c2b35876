/*
 * Shows a text message in a bouncing dialog and closes it when the outer layout is tapped. init
 * must supply the text and a context before the view is created. If the text contains "http",
 * tapping it opens a link cut from the text, using an ACTION_VIEW intent started from that
 * context.
 */
package com.project.gtctracker.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.project.gtctracker.R;

public class MessagePopUp extends BaseDialog {


    private RelativeLayout parent;
    private String descriptionTxt;
    private TextView description;
    View rootView;
    private Context context;

    /**
     * Stores values read later by initViews; a null description makes the contains check throw,
     * which onCreateView catches, leaving the dialog without text or a close handler.
     */
    public void init(String description, Context context) {
        descriptionTxt = description;
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        rootView = inflater.inflate(R.layout.dialog_msg, container);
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


        return rootView;
    }

    private void initViews(final View view) {
        description = (TextView) view.findViewById(R.id.description);

        // Any occurrence of "http" anywhere in the text enables the tap; otherwise the text is
        // only displayed.
        if (descriptionTxt.contains("http")){
            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The link is taken from after the first '>' up to the last character
                        String url = descriptionTxt.substring(descriptionTxt.indexOf(">")+1, descriptionTxt.length() - 1);
                        // For "Go >http-x!" the '>' is at index 3, so the url spans indices 4 to
                        // 9, giving "http-x". With no '>', indexOf gives -1 and the url is the
                        // whole text minus its last character.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // Failures, such as '>' being the last character (start past end) or no
                        // app handling the intent, are printed and the dialog stays open.
                        context.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        parent = (RelativeLayout) view.findViewById(R.id.parent);
        // The full text is shown as it is, including the part the link is cut from.
        description.setText(descriptionTxt);

        // Dismisses only after the 250 ms slide-out ends.
        parent.setOnClickListener(v -> {
            YoYo.with(Techniques.SlideOutDown)
                    .duration(250)
                    .withListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            dismiss();
                        }
                    })
                    .playOn(rootView);
        });
    }


}
