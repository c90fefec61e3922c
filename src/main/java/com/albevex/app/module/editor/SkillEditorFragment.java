/*
 * Shows a comma-separated skill list as tappable rows and lets the user add or remove entries
 * through the server. The list is kept in mContent as one string, such as "Java,Design", and
 * initSkillList turns it into one row per entry. Adding and deleting both build the full new list
 * string and post it to the skill-list endpoint. The shared textResponse handler then replaces
 * mContent with the list parsed from the reply and redraws the rows. The back button hands the
 * current mContent to the hosting EditorActivity.
 */
package com.albevex.app.module.editor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.bean.SkillListBean;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SkillEditorFragment extends BaseFragment
{

    private String mTitle;
    /**
     * The current skill list as a single comma-separated string; it comes from the arguments and
     * is replaced after each successful request.
     */
    private String mContent;

    private TextView tvAddSkill;
    private LinearLayout vSkillList;
    private EditText etInputSkill;
    private AsyncHttp mAsyncHttp;

    private ProgressDialog pdIndicator;
    /**
     * One listener is shared by every row, and it finds the tapped skill through the row's own
     * text.
     */
    private View.OnClickListener oclListener;
    /**
     * Holds the last parsed reply; only its list string is used.
     */
    private SkillListBean slbSkillBean;

    public static final String SKILL_EDITOR_TITLE = "skill_editor_title";
    public static final String SKILL_EDITOR_CONTENT = "skill_editor_content";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_skill_editor, container, false);
        tvAddSkill = (TextView) view.findViewById(R.id.setting_skills_commit_btn);
        vSkillList = (LinearLayout) view.findViewById(R.id.setting_skills_list);
        etInputSkill = (EditText) view.findViewById(R.id.setting_skills_text);

        init();
        initActionBar();

        return view;
    }

    private void init()
    {
        Bundle bundle = getArguments();
        mContent = bundle.getString(SKILL_EDITOR_CONTENT);
        mTitle = bundle.getString(SKILL_EDITOR_TITLE);

        // Created before initSkillList and before the add button listener is attached, so every
        // request path has it.
        mAsyncHttp = new AsyncHttp();

        initSkillList();

        tvAddSkill.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RequestParams rp = new RequestParams();
                // The typed skill is appended after a comma. For example, "Java,Design" plus "UI"
                // gives "Java,Design,UI"; an empty list gives "UI". The full list is sent, not
                // only the new item.
                String skillList = TextUtils.isEmpty(mContent) ? etInputSkill.getText().toString() : mContent + "," + etInputSkill.getText().toString();
                rp.add("skill_list", skillList);
                // The account token goes with every list request.
                rp.add("private_token", mAccount.getAccess_token());
                mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_MODIFY_SKILL_LIST, rp, textResponse);
            }
        });
    }

    private void initSkillList()
    {
        // Old rows are removed first because this method runs again after each successful request;
        // without this, rows would pile up.
        vSkillList.removeAllViews();
        // Clears the input so an added skill's text is not left in the field once the list
        // reloads.
        etInputSkill.setText("");
        oclListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                final TextView tv = (TextView) v;
                // A one-entry list such as "Java" splits to length 1, so deletion is refused with
                // a notice and no empty list is ever sent.
                if (mContent.split(",").length < 2)
                {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("技能不能为空")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else
                {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("确认删除此技能吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    RequestParams rp = new RequestParams();
                                    // Removes the tapped row's entry from the list. For example,
                                    // tapping "Design" in "Java,Design" sends "Java".
                                    List<String> rest = new ArrayList<String>(Arrays.asList(mContent.split(",")));
                                    // remove(Object) drops only the first matching entry; tapping
                                    // one "Java" row in "Java,Java" sends "Java".
                                    rest.remove(tv.getText().toString());
                                    String skillString = TextUtils.join(",", rest);
                                    rp.add("skill_list", skillString);
                                    rp.add("private_token", mAccount.getAccess_token());
                                    // Nothing changes locally here; the rows are redrawn only when
                                    // the reply arrives.
                                    mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_MODIFY_SKILL_LIST, rp, textResponse);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            }

        };
        // Rows are created only for a non-empty list, so the row listener, which splits mContent,
        // runs only while it holds text.
        if (mContent != null && !mContent.equals(""))
        {
            String[] list = mContent.split(",");
            for (int i = 0; i < list.length; ++i)
            {
                // Each row is inflated against the list without being attached, then added
                // explicitly, so rows keep the split order.
                TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.skills_editor_item, vSkillList, false);
                tv.setText(list[i]);
                tv.setOnClickListener(oclListener);
                vSkillList.addView(tv);
            }
        }
    }

    private void initActionBar()
    {
        // Only a back button is shown; each add or delete is saved as it happens, so back just
        // reports the latest list.
        getActionBarCustomView().setTitle(mTitle)
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK).setBackBtnOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back does not call finish itself; it passes the current list to saveContent.
                Intent intent = new Intent();
                intent.putExtra(SKILL_EDITOR_CONTENT, mContent);
                ((EditorActivity) getActivity()).saveContent(intent);

            }
        });
    }

    /**
     * Shared by add and delete, and both depend on the reply describing the whole updated list.
     */
    TextHttpResponseHandler textResponse = new TextHttpResponseHandler()
    {
        @Override
        public void onStart()
        {
            // The dialog is indeterminate and not cancelable, and it stays up until onSuccess or
            // onFailure dismisses it.
            pdIndicator = ProgressDialog.show(getActivity(), "", "请稍后...", true, false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString)
        {
            pdIndicator.dismiss();
            Utils.makeToast(getActivity(), "设置成功");
            Gson gson = new Gson();
            // The reply is parsed with Gson, so the server's list, not the string that was sent,
            // becomes mContent.
            slbSkillBean = gson.fromJson(responseString, SkillListBean.class);

            mContent = slbSkillBean.getSkill_listString();
            initSkillList();

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
        {
            // On failure mContent and the rows stay as they were.
            pdIndicator.dismiss();
            Utils.makeToast(getActivity(), "设置失败");
        }
    };
}
