/*
 * Lets the user save an email address to the account and ask for a verification mail. The
 * arguments give the title and the starting address, which fills the input. Two on-screen buttons
 * share one listener that dispatches by view id, and the action bar save button calls the same
 * saveEmail path. Saving posts the address with the account token and, on success, hands it to the
 * hosting EditorActivity. The verify button only asks the server to resend the verification mail.
 */
package com.albevex.app.module.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 验证邮箱
 */

public class VerifyEmailFragment extends BaseFragment
{
    private EditText etEmail;
    private TextView tvVerifyEmail;
    private TextView tvSave;

    private String mTitle;
    /**
     * Holds the saved address and is updated only after the server accepts a save.
     */
    private String mContent;

    public static final String VERIFY_EMAIL_TITLE = "verify_email_title";
    public static final String VERIFY_EMAIL_CONTENT = "verify_email_content";

    private AsyncHttp mAsyncHttp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_verify_email, container, false);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        tvVerifyEmail = (TextView) view.findViewById(R.id.tv_commit);

        init();
        // init runs after the three views are looked up, because it attaches listeners to them and
        // sets the field text.
        initActionBar();

        return view;
    }

    private void init()
    {
        Bundle bundle = getArguments();

        mTitle = bundle.getString(VERIFY_EMAIL_TITLE);
        mContent = bundle.getString(VERIFY_EMAIL_CONTENT);

        mAsyncHttp = new AsyncHttp();

        // mListener is set by a field initializer, so it already exists when init runs even though
        // it is declared further down.
        tvSave.setOnClickListener(mListener);
        tvVerifyEmail.setOnClickListener(mListener);

        etEmail.setText(mContent);
    }

    /**
     * Routes by view id: R.id.tv_save saves and R.id.tv_commit requests the verification mail; any
     * other id does nothing.
     */
    private View.OnClickListener mListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tv_save:
                    saveEmail();
                    break;
                case R.id.tv_commit:
                    commitEmail();
                    break;
                default:
                    break;

            }
        }
    };

    private void saveEmail()
    {
        // Final so the callback can return exactly the address that was sent, even if the field
        // changes during the request.
        final String email = etEmail.getText().toString();
        // An empty field shows a prompt and sends nothing.
        if (TextUtils.isEmpty(email))
        {
            Utils.makeToast(getActivity(), "请输入邮箱");
        } else
        {
            RequestParams rp = new RequestParams();
            rp.add("private_token", mAccount.getAccess_token());
            rp.add("email", email);
            mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_SAVE_EMAIL, rp, new TextHttpResponseHandler()
            {
                @Override
                public void onStart()
                {
                    Utils.showProgressDialog(getActivity(), "请稍后...");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString)
                {
                    Utils.hideProgressDialog();
                    Utils.makeToast(getActivity(), "保存成功");
                    // mContent changes only here, after success, so an address the server rejected
                    // is never returned.
                    mContent = email;

                    Intent intent = new Intent();
                    intent.putExtra(VERIFY_EMAIL_CONTENT, mContent);
                    ((EditorActivity) getActivity()).saveContent(intent);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                {
                    Utils.hideProgressDialog();
                    // Only a 400 reply shows a message, saying the address is already in use;
                    // other failures just close the dialog.
                    if (statusCode == 400)
                        Utils.makeToast(getActivity(), "Email已经被使用");
                }
            });
        }
    }

    /**
     * Sends only the account token, so the text in the field plays no part in this request.
     */
    private void commitEmail()
    {
        RequestParams rp = new RequestParams();
        rp.add("private_token", mAccount.getAccess_token());
        mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_RESEND_VERIFICATION_EMAIL, rp, new TextHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                Utils.hideProgressDialog();
                Utils.makeToast(getActivity(), "验证邮件已发送");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Utils.hideProgressDialog();
                // The raw error body is handed to Utils.parserErrorInfo along with the activity.
                Utils.parserErrorInfo(getActivity(), responseString);
            }
        });
    }


    private void initActionBar()
    {
        getActionBarCustomView()
                .setTitle(mTitle)
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_SAVE)
                .setBackBtnOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Back closes the hosting activity without returning the address.
                        getActivity().finish();
                    }
                })
                .setSaveBtnOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The action bar save runs the same empty check and request as the
                        // on-screen save button.
                        saveEmail();
                    }
                });
    }
}
