/*
 * Edits one text value passed in through the fragment arguments and returns it to the hosting
 * EditorActivity. The arguments supply the starting text, the action bar title and a type string,
 * and onCreateView reads them and fills the single input field. When the action bar save button is
 * pressed, name and headline types are first sent to the profile endpoint as a PUT request and
 * returned only after a 200 reply. Every other type is returned at once. The value travels back as
 * an Intent carrying the text and type under SINGLE_CONTENT and SINGLE_TYPE.
 */
package com.albevex.app.module.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

/**
 * 编辑单行数据
 */

public class SingleEditorFragment extends BaseFragment
{
    private EditText etInputSingle;
    /**
     * Starts as the argument value and is overwritten with the field text on each save press; the
     * network callbacks read it later, so they return the text from the most recent press.
     */
    private String mContent;
    private String mTitle;
    /**
     * Picks the save path by comparison with the MODIFY_* constants in the save handler, so the
     * arguments must include it.
     */
    private String mType;
    private AsyncHttp mAsyncHttp;

    /**
     * Keys for reading the arguments; SINGLE_CONTENT and SINGLE_TYPE also label the extras of the
     * returned Intent.
     */
    public static final String SINGLE_TITLE = "single_title";
    public static final String SINGLE_CONTENT = "single_content";
    public static final String SINGLE_TYPE = "single_type";
    /**
     * Type values. Only MODIFY_NAME_TYPE and MODIFY_HEADLINE_TYPE trigger a server request here;
     * the others take the direct-return branch.
     */
    public static final String MODIFY_NAME_TYPE = "modify_name_type";
    public static final String MODIFY_HEADLINE_TYPE = "modify_headline_type";
    public static final String MODIFY_SCHOOL_TYPE = "modify_school_type";
    public static final String MODIFY_JOB_TYPE = "modify_job_type";
    public static final String MODIFY_COMPANY_TYPE = "modify_company_type";
    public static final String MODIFY_DEGREE_TYPE = "modify_degree_type";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_single_editor, container, false);

        etInputSingle = (EditText) view.findViewById(R.id.et_input_single_editor);

        // init must run after the field lookup because it writes the starting text into
        // etInputSingle.
        init();
        initActionBar();

        return view;
    }

    private void init()
    {
        mAsyncHttp = new AsyncHttp();

        // Arguments must be set before the fragment is shown; without a bundle the first getString
        // call would fail.
        Bundle bundle = getArguments();
        mContent = bundle.getString(SINGLE_CONTENT);
        mTitle = bundle.getString(SINGLE_TITLE);
        mType = bundle.getString(SINGLE_TYPE);

        etInputSingle.setText(mContent);
    }


    private void initActionBar()
    {
        getActionBarCustomView().setTitle(mTitle)
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_SAVE)
                .setBackBtnOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        // Back closes the whole hosting activity and returns nothing, so unsaved
                        // text is dropped.
                        getActivity().finish();
                    }
                })
                .setSaveBtnOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent;
                        // The field is read at press time so that modifyName and modifyHeadline,
                        // which send mContent, use the latest text.
                        mContent = etInputSingle.getText().toString();
                        // An empty field stops here with a toast and sends no request, so an empty
                        // value is never saved or returned.
                        if (mContent == null || mContent.equals(""))
                        {
                            Utils.makeToast(getActivity(), "内容不能为空");
                        } else
                        {
                            // Name and headline are saved remotely, and the activity hears about
                            // them only from the success callback.
                            if (mType.equals(MODIFY_NAME_TYPE))
                                modifyName();
                            else if (mType.equals(MODIFY_HEADLINE_TYPE))
                                modifyHeadline();
                            else
                            {
                                // For school, job, company, degree or any other type, the text
                                // goes straight to the activity's saveContent with no network
                                // call.
                                intent = new Intent();
                                intent.putExtra(SINGLE_CONTENT, mContent);
                                intent.putExtra(SINGLE_TYPE, mType);
                                ((EditorActivity) getActivity()).saveContent(intent);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the new headline with the account token as a PUT to the profile endpoint; the activity
     * receives the value only from onSuccess.
     */
    private void modifyHeadline()
    {
        RequestParams rp = new RequestParams();
        rp.add("private_token", mAccount.getAccess_token());
        rp.add("headline", mContent);
        mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, rp, new TextHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                // The progress dialog shown here is hidden again in both onSuccess and onFailure.
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString)
            {
                Utils.hideProgressDialog();
                // This toast appears before the status check, so any response that reaches
                // onSuccess shows it, but the edit is handed back only when the status is exactly
                // 200; a 204 reply, for example, would show the toast and leave the screen open.
                Utils.makeToast(getActivity(), "修改成功");
                Intent intent = new Intent();

                if (statusCode == 200)
                {
                    intent.putExtra(SINGLE_CONTENT, mContent);
                    intent.putExtra(SINGLE_TYPE, mType);
                    ((EditorActivity) getActivity()).saveContent(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Utils.hideProgressDialog();
                // Nothing is returned on failure and the field keeps the typed text, so the user
                // can press save again.
                Utils.makeToast(getActivity(), "修改失败");
            }
        });
    }

    /**
     * Same flow as modifyHeadline, but the text is sent under the name key.
     */
    private void modifyName()
    {
        RequestParams rp = new RequestParams();
        rp.add("private_token", mAccount.getAccess_token());
        rp.add("name", mContent);
        mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, rp, new TextHttpResponseHandler()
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
                Utils.makeToast(getActivity(), "修改成功");
                Intent intent = new Intent();
                if (statusCode == 200)
                {
                    intent.putExtra(SINGLE_CONTENT, mContent);
                    intent.putExtra(SINGLE_TYPE, mType);
                    ((EditorActivity) getActivity()).saveContent(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                Utils.hideProgressDialog();
                Utils.makeToast(getActivity(), "修改失败");
            }
        });
    }
}
