/*
 * Collects the current password and a new password typed twice, checks them locally, then sends a
 * PUT request to change the password. A successful response is read as JSON with a "token" field.
 * That token replaces the one in the global profile and in mAccount, the account is written back
 * to the database, and the token is handed to the hosting EditorActivity. onCreateView binds the
 * three EditTexts before init() reads the title and creates the AsyncHttp, and initActionBar()
 * sets up the back and save buttons.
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
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordEditorFragment extends BaseFragment{

    /**
     * The only argument key this fragment reads; it supplies the action bar title.
     */
    public static final String PASSWORD_TITLE = "password_title";

    private String mTitle;
    private AsyncHttp mAsyncHttp;

    private EditText etCurrentPassword;
    private EditText etNewPassword;
    private EditText etConfirmPassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_editor, container, false);
        etCurrentPassword = (EditText) view.findViewById(R.id.et_current_password);
        etNewPassword = (EditText) view.findViewById(R.id.et_new_password);
        etConfirmPassword = (EditText) view.findViewById(R.id.et_confirm_password);
        init();
        initActionBar();
        return view;
    }

    private void init() {
        mAsyncHttp = new AsyncHttp();
        // Arguments are not null-checked, so the fragment must be created with an arguments
        // Bundle.
        mTitle = getArguments().getString(PASSWORD_TITLE);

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
                        // Checks run in order and stop at the first failure: current password
                        // under 6 characters, then new password under 6, then a confirmation
                        // mismatch. For example, current "abcdef" (6 chars) with new "12345" (5)
                        // fails the second check, while new "123456" with confirm "123457" fails
                        // the third.
                        if (TextUtils.isEmpty(etCurrentPassword.getText())
                                || etCurrentPassword.getText().toString().length() < 6) {
                            Utils.makeToast(getActivity(), "密码至少为6位");
                        } else if (TextUtils.isEmpty(etNewPassword.getText())
                                || etNewPassword.getText().toString().length() < 6) {
                            Utils.makeToast(getActivity(), "密码至少6位");
                        } else if (!etConfirmPassword.getText().toString().equals(etNewPassword.getText().toString())){
                            Utils.makeToast(getActivity(), "确认密码输入错误");
                        } else {
                            RequestParams params = new RequestParams();
                            params.add("new_password", etNewPassword.getText().toString());
                            params.add("old_password", etCurrentPassword.getText().toString());
                            // The existing token authorizes the change; it is replaced below once
                            // the server answers with a new one.
                            params.add("private_token", mAccount.getAccess_token());
                            mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_PASSWORD, params, new TextHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    Utils.showProgressDialog(getActivity(), "请稍后...");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseBody) {

                                    // If the body is not JSON or lacks "token", the exception is
                                    // printed and token stays null, and the steps below run with
                                    // that null.
                                    String token = null;
                                    try {
                                        JSONObject object = new JSONObject(responseBody);
                                        token = object.getString("token");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The token is written to three places (the in-memory global
                                    // profile, the account object and the account database), so
                                    // all three hold the same value.
                                    GlobalProfile.getInstance().getProfile().setToken(token);
                                    mAccount.setAccess_token(token);
                                    AccountDBTask.addOrUpdateAccount(mAccount);

                                    Utils.hideProgressDialog();
                                    Utils.makeToast(getActivity(), "密码修改成功");

                                    Intent intent = new Intent();
                                    // The extra key here is the literal "Token", not one of the
                                    // class constants.
                                    intent.putExtra("Token", token);
                                    ((EditorActivity)getActivity()).saveContent(intent);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                    // The failure path shows a fixed message and does not inspect
                                    // the response body.
                                    Utils.hideProgressDialog();
                                    Utils.makeToast(getActivity(), "密码修改失败，请重新修改");
                                }
                            }, "");
                        }
                    }
                });
    }
}
