/*
 * Lets the user edit a block of text passed in through the fragment arguments and, on save, sends
 * it as the "bio" field of a profile-modify PUT request. onCreateView binds the EditText first,
 * then init() reads the arguments and fills it, then initActionBar() wires the back and save
 * buttons. The save handler copies the typed text into mContent, so the value handed back to the
 * hosting EditorActivity on success is exactly the text that was submitted.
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

import com.albevex.app.R;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class MultiEditorFragment extends BaseFragment{

    /**
     * Serves both as the argument key for the starting text and as the Intent extra key for the
     * saved text passed to saveContent.
     */
    public static final String MULTI_EDITOR_CONTENT = "multi_editor_content";
    public static final String MULTI_EDITOR_TITLE = "multi_editor_title";

    private String mTitle;
    private String mContent;
    private EditText etMultiEditor;
    private AsyncHttp mAsyncHttp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The EditText must be bound before init() runs, because init() writes the argument text
        // into it.
        View view = inflater.inflate(R.layout.fragment_multi_editor, container, false);
        etMultiEditor = (EditText) view.findViewById(R.id.et_input_multi_editor);
        init();
        initActionBar();
        return view;
    }

    private void init() {
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments Bundle holding the content and title keys.
        Bundle bundle = getArguments();
        mContent = bundle.getString(MULTI_EDITOR_CONTENT);
        mTitle = bundle.getString(MULTI_EDITOR_TITLE);

        etMultiEditor.setText(mContent);

        // One AsyncHttp is created per view creation and reused by every save click.
        mAsyncHttp = new AsyncHttp();
    }

    private void initActionBar() {
        getActionBarCustomView().setTitle(mTitle)
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_SAVE)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .setSaveBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mContent is overwritten with the typed text so the success handler
                        // returns the edited text rather than the original argument.
                        mContent = etMultiEditor.getText().toString();
                        // An empty box only shows a toast and sends nothing; whitespace-only text
                        // is not empty under TextUtils.isEmpty and is submitted.
                        if (TextUtils.isEmpty(mContent)) {
                            Utils.makeToast(getActivity(), "内容不能为空");
                        } else {
                            RequestParams params = new RequestParams();
                            params.add("bio", mContent);
                            // The access token comes from mAccount, which this class inherits from
                            // BaseFragment.
                            params.add("private_token", mAccount.getAccess_token());
                            mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, new TextHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    Utils.showProgressDialog(getActivity(), "请稍后...");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                    Utils.hideProgressDialog();
                                    Utils.makeToast(getActivity(), "提交成功");

                                    // The result Intent carries only the submitted text. The cast
                                    // below means this fragment must be hosted by EditorActivity.
                                    Intent intent = new Intent();
                                    intent.putExtra(MULTI_EDITOR_CONTENT, mContent);
                                    ((EditorActivity)getActivity()).saveContent(intent);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                    // The error body is parsed for a message to show before the
                                    // progress dialog is closed.
                                    Utils.parserErrorInfo(getActivity(), responseBody);
                                    Utils.hideProgressDialog();
                                }

                                @Override
                                public void onFinish() {
                                    // The handler calls this after either outcome, so the progress
                                    // dialog is hidden here a second time after onSuccess or
                                    // onFailure.
                                    Utils.hideProgressDialog();
                                }
                            });
                        }
                    }
                });
    }
}
