/*
 * Shows the screen that confirms an idea was added and offers a way back to the main page.
 * onCreateView inflates the layout, binds the two text buttons, hides the host's custom action bar
 * through NONE and routes both buttons' clicks to one shared listener. Tapping confirm starts
 * MainPageActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing main page in the task is brought
 * forward and the screens stacked above it are closed.
 */
package com.albevex.app.module.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.widget.ActionBarCustomView;

public class AddIdeaCompleteFragment extends BaseFragment{
    private TextView tvContactUS;
    private TextView tvConfirm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_idea_complete, container, false);
        tvContactUS = (TextView) view.findViewById(R.id.tv_contact_us);
        tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);

        init();

        initActionBar();
        return view;
    }

    /**
     * Must run after the views are bound in onCreateView, or the setOnClickListener calls would
     * hit null fields.
     */
    private void init() {
        tvConfirm.setOnClickListener(mListener);
        tvContactUS.setOnClickListener(mListener);
    }

    /**
     * Dispatches on the clicked view's id.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_confirm:
                    Intent intent = new Intent(getActivity(), MainPageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
        }
    };

    private void initActionBar() {
        getActionBarCustomView()
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.NONE);
    }
}
