/*
 * Shows a read-only bio text under an action bar that has only a back button. The text and title
 * come from the fragment arguments, and back simply finishes the activity.
 */
package com.albevex.app.module.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.widget.ActionBarCustomView;

public class PeopleBioFragment extends BaseFragment{

    public static final String PEOPLE_BIO_CONTENT = "people_bio_content";
    public static final String PEOPLE_BIO_TITLE = "people_bio_title";

    private String mContent;
    private String mTitle;

    private TextView tvBio;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_bio, container, false);
        tvBio = (TextView) view.findViewById(R.id.tv_bio);
        init();
        initActionBar();
        return view;
    }

    private void init() {
        Bundle bundle = getArguments();
        // Unlike the editor fragments, arguments are optional here. Without them, mContent and
        // mTitle stay null and are passed to setText and setTitle as null.
        if (bundle != null) {
            mContent = bundle.getString(PEOPLE_BIO_CONTENT);
            mTitle = bundle.getString(PEOPLE_BIO_TITLE);
        }
        tvBio.setText(mContent);
    }

    private void initActionBar() {
        // L_BACK status has no save button, so only a back listener is registered.
        getActionBarCustomView().setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setTitle(mTitle)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
    }
}
