/*
 * Inflates the purchase-result dialog layout as a fragment view and binds its icon, text, status
 * and code views; this class sets no content on them.
 */
package com.project.gtctracker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.project.gtctracker.R;

public class ResultBuyFragment extends Fragment{
    private View v;

    /**
     * Package-private references, so other code in this package can fill these views after
     * onCreateView.
     */
    TextView tv_icon,tv_text,tv_status,tv_code;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v=inflater.inflate(R.layout.dialog_buy_result,container,false);

        tv_icon=v.findViewById(R.id.tv_icon);
        tv_text=v.findViewById(R.id.tv_text);
        tv_status=v.findViewById(R.id.tv_status);
        tv_code=v.findViewById(R.id.tv_code);

        return v;
    }
}
