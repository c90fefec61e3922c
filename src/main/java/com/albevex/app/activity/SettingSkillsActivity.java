/*
 * Edits the user's list of skills, held as one comma-separated string. Each entry is shown as a
 * tappable row. Typing a skill and tapping the add button posts the extended list. Tapping a row
 * posts the list without that entry, after a confirmation dialog. Both requests send the whole
 * list plus the account's access token and share one response handler. On success, that handler
 * replaces the local string with the server's version and rebuilds the rows. finish() is
 * overridden so that leaving the screen always returns the current string to the caller.
 */
package com.albevex.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.bean.AccountBean;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.SkillListBean;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingSkillsActivity extends NormalBaseActivity {
    /**
     * Extra key used both for the starting list in the launch intent and for the list returned in
     * finish().
     */
    public static final String KEY_SKILL_LIST_STRING = "KeySkillListString";
    private ActionBarCustomView abcvActionBar;
    private TextView tvAddSkill;
    private EditText etInputSkill;
    private LinearLayout vSkillList;
    private AsyncHttp mAsyncHttp;
    private AccountBean mAccount;
    /**
     * Comma-joined skills; the rows and every request are built from this value. It starts from
     * the intent and is replaced only by a successful server response.
     */
    private String sSkillListString;
    private SkillListBean slbSkillBean;
    private View.OnClickListener oclListener;

    @Override
    public void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        Intent intent = getIntent();
        setContentView(R.layout.fragment_skill_editor);
        sSkillListString = intent.getStringExtra(KEY_SKILL_LIST_STRING);
        initActionBar();
        init();


    }

    private void initActionBar() {
        abcvActionBar = this.getActionBarCustomView();
        abcvActionBar.setTitle("添加创业技能").setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * One handler serves both adding and deleting. On success, the server's reply is parsed as a
     * SkillListBean, and its skill string becomes the new local list. The rows are then rebuilt,
     * which also clears the input field.
     */
    TextHttpResponseHandler textResponse = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            Utils.makeToast(SettingSkillsActivity.this, "设置成功");
            Gson gson = new Gson();
            slbSkillBean = gson.fromJson(s, SkillListBean.class);
            sSkillListString = slbSkillBean.getSkill_listString();
            initSkillList();
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

        }
    };

    private void init() {
        mAsyncHttp = new AsyncHttp();
        // The access token for the requests comes from the account stored under the default login
        // id.
        Integer default_login = StorageHelper.getDefaultLogin(AlbevexContext.getInstance());
        mAccount = AccountDBTask.getAccount(default_login);
        tvAddSkill = (TextView) findViewById(R.id.setting_skills_commit_btn);
        vSkillList = (LinearLayout) findViewById(R.id.setting_skills_list);
        etInputSkill = (EditText) findViewById(R.id.setting_skills_text);
        initSkillList();
        tvAddSkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams rp = new RequestParams();
                // The new skill is appended after a comma to the current list (or is the list, when
                // there is none), and the whole list is posted to the server. The local list
                // changes only when the server answers with success.
                String sNewSkillString = TextUtils.isEmpty(sSkillListString) ? etInputSkill.getText().toString() : sSkillListString + "," + etInputSkill.getText().toString();
                // Example: with a current list of "Java,Go" and "Rust" typed, the posted
                // skill_list is "Java,Go,Rust".
                rp.add("skill_list", sNewSkillString);
                rp.add("private_token", mAccount.getAccess_token());
                mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_MODIFY_SKILL_LIST, rp, textResponse);
            }
        });

    }

    private void initSkillList() {
        // Existing rows are removed first, so rebuilding never duplicates entries. The input is
        // cleared so an added skill is not left in the field.
        vSkillList.removeAllViews();
        etInputSkill.setText("");
        // A single listener is shared by all rows. It tells rows apart by the tapped view's text,
        // and it splits sSkillListString at tap time.
        oclListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView tv = (TextView) v;
                String[] mySkillList;
                mySkillList=sSkillListString.split(",");
                // With fewer than two entries, the delete is refused with an information dialog,
                // so the list never posts empty through this path.
                if(mySkillList.length<2){
                    new AlertDialog.Builder(SettingSkillsActivity.this).setTitle("提示")
                            .setMessage("技能不能为空").setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                            .create()
                            .show();
                }else{
                    new AlertDialog.Builder(SettingSkillsActivity.this).setTitle("提示")
                            .setMessage("确认删除此技能吗？").setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        RequestParams rp = new RequestParams();
                        // The tapped entry alone is removed from the list before it is posted.
                        List<String> rest = new ArrayList<String>(Arrays.asList(mySkillList));
                        // List.remove(Object) drops only the first equal entry. Example: from
                        // "Java,Go,Java", tapping a "Java" row posts "Go,Java".
                        rest.remove(tv.getText().toString());
                        String tempSkillString = TextUtils.join(",", rest);

                        rp.add("skill_list", tempSkillString);
                        rp.add("private_token", mAccount.getAccess_token());
                        mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_MODIFY_SKILL_LIST, rp, textResponse);
                            }
                    })
                            .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();

                }

            }
        };


        // A null or empty list produces no rows.
        if (sSkillListString != null && !sSkillListString.equals("")) {
            // Each comma-separated piece becomes one row. Example: "Java,Go" gives two rows, while
            // "Java,,Go" gives three rows, one of them blank.
            String[] list = sSkillListString.split(",");

            for (int j = 0; j < list.length; j++) {
                final TextView tv = (TextView) getLayoutInflater().inflate(R.layout.skills_editor_item, vSkillList, false);
                tv.setText(list[j]);
                tv.setOnClickListener(oclListener);
                vSkillList.addView(tv);
            }
        }
    }

    @Override
    public void finish(){
        Intent intent  = new Intent();
        intent.putExtra(KEY_SKILL_LIST_STRING,sSkillListString);
        setResult(Activity.RESULT_OK,intent);
        GlobalProfile.info.updateGlobalStatus();
        super.finish();
    }
}
