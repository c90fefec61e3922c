/*
 * Lets the user link or unlink WeChat from inside WXEntryActivity. The link button sends a
 * SendAuth request through the host's API object when the WeChat app is installed and shows a
 * toast otherwise; the unlink button hands the work to the host. The action bar title comes from
 * the fragment arguments, read during onCreateView, and is set again on resume and each time the
 * fragment is unhidden.
 */
package com.albevex.app.module.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.albevex.app.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class SocialLinkFragment extends BaseFragment {
    /**
     * Argument key for the action bar title; it is the same string MyProfileFragment puts in its
     * bundle for WXEntryActivity.
     */
    public static final String SOCIAL_LINK_TITLE = "social_link_title";
    public static final String SOCIAL_LINK_CONTENT = "social_link_content";

    private String mTitle;
    private TextView tvSocialLink;
    private TextView tvSocialUnLink;

    /**
     * Both buttons share this listener and cast the host to WXEntryActivity, so the fragment works
     * only inside that activity.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_link_wx: {
                    IWXAPI wxapi = ((WXEntryActivity)getActivity()).getWXAPI();
                    if (wxapi.isWXAppInstalled()) {
                        SendAuth.Req req = new SendAuth.Req();
                        // Asks for the user-info scope; the state string is sent along with the
                        // request.
                        req.scope = "snsapi_userinfo";
                        req.state = "sample_app";
                        wxapi.sendReq(req);
                    }else{
                        Utils.makeToast(getActivity(),"你没有安装微信客户端");
                    }
                    break;
                }
                case R.id.tv_un_link_wx:
                    ((WXEntryActivity) getActivity()).unLinkWX();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_social_link, container, false);
        tvSocialLink = (TextView)v.findViewById(R.id.tv_link_wx);
        tvSocialUnLink = (TextView)v.findViewById(R.id.tv_un_link_wx);
        init();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActivity() !=null && !hidden) {
            initActionBar();
        }
    }

    private void init() {
        // Arguments must be set before the view is created, since they are read here and a missing
        // bundle would fail at this call.
        mTitle = getArguments().getString(SOCIAL_LINK_TITLE);
        tvSocialLink.setOnClickListener(mListener);
        tvSocialUnLink.setOnClickListener(mListener);
    }
    private void initActionBar() {
        getActionBarCustomView().setTitle(mTitle)
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back closes the whole host activity instead of popping just this
                        // fragment.
                        getActivity().finish();
                    }
                });
    }
}
