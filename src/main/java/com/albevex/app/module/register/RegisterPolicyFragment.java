/*
 * Shows a fixed policy page in a zoomable WebView, under a title taken from the
 * REGISTER_POLICY_TITLE argument. init runs before initActionBar because the title is read in
 * init.
 */
package com.albevex.app.module.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.albevex.app.R;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.widget.ActionBarCustomView;

public class RegisterPolicyFragment extends BaseFragment {
    private String mTitle;
    public static final String REGISTER_POLICY_TITLE = "register_policy_title";
    private WebView wvPolicy;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_policy, container, false);
        wvPolicy = (WebView) view.findViewById(R.id.wv_policy);
        init();
        initActionBar();
        return view;
    }

    private void init(){
        // Needs the arguments bundle that RegisterActivity passes on from its REGISTER_EXTRA
        // extra; the title is null if that key is absent.
        mTitle = getArguments().getString(REGISTER_POLICY_TITLE);
        wvPolicy.getSettings().setSupportZoom(true);
        wvPolicy.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        wvPolicy.getSettings().setDisplayZoomControls(false);
        // The page address is set here; callers choose only the title.
        wvPolicy.loadUrl("http://policy-site.example/micro/pages/privacy");
    }

    private void initActionBar() {
        getActionBarCustomView().setTitle(mTitle)
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back closes the host activity, since this fragment is its only content.
                        getActivity().finish();
                    }
                });

    }
}
