/*
 * Collects one partner requirement for an idea and posts it to the server. The role comes from a
 * dialog list, the details from a text box, and time, salary and equity from three radio groups.
 * onCreateView binds the views, then init reads the arguments and registers listeners that cache
 * each choice in a field. initActionBar then sets the title and wires the save button. Save checks
 * every field and posts them with the idea id, and a success response is handed to the host
 * IdeaActivity.
 */
package com.albevex.app.module.project;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.albevex.app.R;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.albevex.app.widget.RelativeRadioGroup;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class AddIdeaEmployeeFragment extends BaseFragment {
    /**
     * Argument keys the caller puts in the fragment's Bundle, and the extra key under which the
     * server's response body is handed on.
     */
    public static final String ADD_IDEA_REQUIRE_TITLE = "add_idea_require_title";
    public static final String ADD_IDEA_REQUIRE_ID = "add_idea_require_id";
    public static final String IDEA_REQUIRE_CONTENT = "idea_require_content";

    private RelativeRadioGroup rgTime;
    private RelativeRadioGroup rgSalary;
    private RelativeRadioGroup rgEquity;
    private EditText etRole;
    private EditText etDetails;

    /**
     * The time, salary and equity fields stay null until the user checks a button in that group,
     * which is what the save check relies on.
     */
    private String mTitle;
    private String mTime;
    private String mSalary;
    private String mEquity;
    private String mRole;
    private String mDetails;
    private Integer mIdeaID;
    private AsyncHttp mAsyncHttp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_idea_require, container, false);

        rgTime = (RelativeRadioGroup) view.findViewById(R.id.rg_time);
        rgSalary = (RelativeRadioGroup) view.findViewById(R.id.rg_salary);
        rgEquity = (RelativeRadioGroup) view.findViewById(R.id.rg_equity);
        etRole = (EditText) view.findViewById(R.id.et_role);
        etDetails = (EditText) view.findViewById(R.id.et_details);

        init();

        initActionBar();
        return view;
    }

    private void init() {
        // Assumes the fragment was created with an arguments Bundle; a missing id falls back to 0.
        // This must run before initActionBar, which uses mTitle.
        Bundle bundle = getArguments();
        mTitle = bundle.getString(ADD_IDEA_REQUIRE_TITLE);
        mIdeaID = bundle.getInt(ADD_IDEA_REQUIRE_ID, 0);

        mAsyncHttp = new AsyncHttp();
        rgTime.setOnCheckedChangeListener(new RelativeRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RelativeRadioGroup group, int checkedId) {
                // Reads the checked button's label rather than its id, so the submitted value is
                // the text shown to the user. getView() is only non-null once onCreateView has
                // returned, which holds by the time the user taps.
                RadioButton rb = (RadioButton) getView().findViewById(group.getCheckedRadioButtonId());
                mTime = rb.getText().toString();
            }
        });

        rgEquity.setOnCheckedChangeListener(new RelativeRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RelativeRadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) getView().findViewById(group.getCheckedRadioButtonId());
                mEquity = rb.getText().toString();
            }
        });

        rgSalary.setOnCheckedChangeListener(new RelativeRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RelativeRadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) getView().findViewById(group.getCheckedRadioButtonId());
                mSalary = rb.getText().toString();
            }
        });

        etRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking an entry looks up the same string array by the chosen index and writes
                // it into the role box, so the box always shows a value from the list.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("请选择合伙人类型")
                        .setItems(R.array.role, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String[] items = getResources().getStringArray(R.array.role);
                                mRole = items[which];
                                etRole.setText(mRole);
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
    }


    private void initActionBar() {
        getActionBarCustomView().setTitle(mTitle)
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_SAVE)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back closes the whole host activity rather than popping this fragment.
                        getActivity().finish();
                    }
                })
                .setSaveBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The role is re-read from the text box rather than trusting the dialog's
                        // cached value, so whatever the box holds is what gets checked and sent.
                        mRole = etRole.getText().toString();
                        mDetails = etDetails.getText().toString();

                        // The checks run in a fixed order (role, details, time, salary, equity)
                        // and stop at the first empty one. For example, with role and details
                        // filled but no time chosen, only the participation toast appears and no
                        // request is made.
                        if (TextUtils.isEmpty(mRole)) {
                            Utils.makeToast(getActivity(), "请输入合伙人类型");
                        } else if (TextUtils.isEmpty(mDetails)) {
                            Utils.makeToast(getActivity(), "请输入需求描述");
                        } else if (TextUtils.isEmpty(mTime)) {
                            Utils.makeToast(getActivity(), "请输入参与度");
                        } else if (TextUtils.isEmpty(mSalary)) {
                            Utils.makeToast(getActivity(), "请输入薪资水平");
                        } else if (TextUtils.isEmpty(mEquity)) {
                            Utils.makeToast(getActivity(), "请输入股份");
                        } else {
                            // Every value goes as a form field, along with the account's access
                            // token as the private token.
                            RequestParams params = new RequestParams();
                            params.add("private_token", mAccount.getAccess_token());
                            params.add("description", mDetails);
                            params.add("equity", mEquity);
                            params.add("time", mTime);
                            params.add("salary", mSalary);
                            params.add("role", mRole);

                            // The idea id read from the arguments is passed along with the request
                            // type.
                            mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_ADD_IDEA_REQUIRE, params,
                                    new TextHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            Utils.showProgressDialog(getActivity(), "请稍后...");
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                            // The progress dialog shown in onStart is closed on
                                            // both outcomes.
                                            Utils.hideProgressDialog();
                                            Intent intent = new Intent();
                                            intent.putExtra(IDEA_REQUIRE_CONTENT, responseBody);
                                            // Casts the host, so this fragment must be hosted by
                                            // IdeaActivity or this throws ClassCastException.
                                            IdeaActivity ideaActivity = (IdeaActivity) getActivity();
                                            ideaActivity.saveContent(intent);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                            // The error body is shown to the user before the
                                            // progress dialog is closed.
                                            Utils.parserErrorInfo(getActivity(), responseBody);
                                            Utils.hideProgressDialog();
                                        }
                                    }, mIdeaID);
                        }
                    }
                });
    }
}
