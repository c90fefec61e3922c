/*
 * Shows a single checkbox for a boolean preference and posts each change to the server at once as
 * "accept_call_back"; there is no save button. mChecked holds the last state the server accepted.
 * It starts from the argument value, moves forward only on a successful post, and on failure the
 * checkbox is reset to it. Back hands an Intent with no extras to EditorActivity.saveContent.
 */
package com.albevex.app.module.editor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.albevex.app.R;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class PreferenceFragment extends BaseFragment{

    public static final String PREFERENCE_CONTENT = "preference_content";
    public static final String PREFERENCE_TITLE = "preference_title";

    private String mTitle;
    /**
     * Created in onStart and dismissed in onSuccess or onFailure of each post.
     */
    private ProgressDialog pdIndicator;

    private CheckBox cbPreference;

    /**
     * Used only to seed mChecked from the arguments.
     */
    private Boolean mContent;
    private boolean mChecked;
    private AsyncHttp mAsyncHttp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preference, container, false);
        cbPreference = (CheckBox) view.findViewById(R.id.cb_preference);

        init();
        initActionBar();
        return view;
    }

    private void init() {
        mAsyncHttp = new AsyncHttp();

        Bundle bundle = getArguments();

        mTitle = bundle.getString(PREFERENCE_TITLE);
        // Defaults to false when the key is missing.
        mContent = bundle.getBoolean(PREFERENCE_CONTENT, false);

        mChecked = mContent;

        // The initial state is set before the listener is attached, so showing the stored value
        // does not send a request.
        cbPreference.setChecked(mChecked);
        cbPreference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // A request is sent only when the new state differs from the last confirmed one.
                // When onFailure resets the box to mChecked, this listener fires again with
                // isChecked equal to mChecked, so no second request goes out.
                if (isChecked != mChecked) {
                    RequestParams params = new RequestParams();
                    params.add("private_token", mAccount.getAccess_token());
                    // String.valueOf gives "true" or "false" as the form value.
                    params.add("accept_call_back", String.valueOf(isChecked));
                    mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_PREFERENCE, params, new TextHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            pdIndicator = ProgressDialog.show(getActivity(), "", "请稍后...", true, false);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            pdIndicator.dismiss();
                            Utils.makeToast(getActivity(), "修改成功");
                            // The confirmed state moves forward before the global status is
                            // refreshed.
                            mChecked = isChecked;

                            GlobalProfile.info.updateGlobalStatus();

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            pdIndicator.dismiss();
                            Utils.makeToast(getActivity(), "修改失败");
                            // Reverts the box to the last confirmed state. Because this no longer
                            // differs from mChecked, it does not post again.
                            cbPreference.setChecked(mChecked);
                        }
                    });
                }
            }
        });

    }

    private void initActionBar() {
        getActionBarCustomView().setTitle(mTitle)
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each toggle has already been posted, so the Intent carries no extras.
                        Intent intent = new Intent();
                        ((EditorActivity)getActivity()).saveContent(intent);
                    }
                });
    }

}
