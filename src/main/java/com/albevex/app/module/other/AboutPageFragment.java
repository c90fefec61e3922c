/*
 * Shows the about page: one centered text view, built in code, with the app name and version. On
 * each resume it sets the shared action bar to a title with a back button.
 */
package com.albevex.app.module.other;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;

/**
 * The about page: the app's name and version.
 */
public class AboutPageFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView about = new TextView(getActivity());
        about.setGravity(Gravity.CENTER);
        about.setTextSize(18);
        // Utils.getAppVersion gives "" when the package info can't be read, so in that case the
        // line ends right after the label.
        about.setText(getString(R.string.app_name) + "\n版本 " + Utils.getAppVersion(getActivity()));
        return about;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the shared action bar shows this page's title and back
        // button again whenever the page returns to the front.
        getActionBarCustomView().setTitle("关于我们")
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // preProceed is asked first; the back button closes the activity only when
                        // it returns false.
                        if (!((CommonFragmentActivity) getActivity()).preProceed()) {
                            getActivity().finish();
                        }
                    }
                });
    }
}
