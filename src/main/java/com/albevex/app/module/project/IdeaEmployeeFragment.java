/*
 * Shows the partner requirements of one idea, fetched from the server, and lets the user delete
 * them by swiping or add new ones through IdeaActivity. onCreateView binds the views, then init
 * reads the arguments, sets up the swipe list and its adapter, and calls updateIdea. A successful
 * response goes to setIdea, which parses it with Gson and hands the idea's requests to
 * IdeaRequireAdapter. A delete refetches the whole list, while an added requirement comes back
 * through onActivityResult and is appended locally. initActionBar reads mType, so init must run
 * before it.
 */
package com.albevex.app.module.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.bean.IdeaRequireBean;
import com.albevex.app.bean.ProjectDetailsBean;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

import swipelistview.BaseSwipeListViewListener;
import swipelistview.SwipeListView;

public class IdeaEmployeeFragment extends BaseFragment {
    /**
     * Argument keys that init reads from getArguments(). IDEA_EMPLOYEE_TYPE picks the action bar
     * layout and falls back to the create type when it is absent.
     */
    public static final String IDEA_EMPLOYEE_TYPE = "idea_employee_type";
    public static final String IDEA_EMPLOYEE_CREATE_TYPE = "idea_employee_create_type";
    public static final String IDEA_EMPLOYEE_MODIFY_TYPE = "idea_employee_modify_type";
    public static final String IDEA_REQUIRE_ID = "idea_require_id";
    public static final String IDEA_REQUIRE_TITLE = "idea_require_title";
    private AsyncHttp mAsyncHttp;
    private String mType;
    /**
     * Read from the arguments with a default of 0. It is sent with the details request and put
     * into the extras of both add screens.
     */
    private Integer mIdeaID;
    private String mTitle;
    private SwipeListView lvRequire;
    private TextView tvIcon;
    private TextView tvAddRequireBtn;
    /**
     * Holds the last parsed details response and is replaced on each successful updateIdea.
     */
    private ProjectDetailsBean mIdeaBean;
    private IdeaRequireAdapter mAdapter;
    /**
     * Request code for the add-requirement screen. onActivityResult only accepts it together with
     * result code IDEA_OK.
     */
    public static final int ADD_IDEA_REQUEST = 0x1001;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three views must be bound before init runs, because init uses all of them at once.
        View view = inflater.inflate(R.layout.fragment_idea_require, container, false);
        lvRequire = (SwipeListView) view.findViewById(R.id.lv_idea_require);
        tvAddRequireBtn = (TextView) view.findViewById(R.id.tv_add_require);
        tvIcon = (TextView) view.findViewById(R.id.tv_idea_team);
        init();
        initActionBar();
        return view;
    }

    private void init() {
        mAsyncHttp = new AsyncHttp();
        // setCompoundDrawables draws nothing for a drawable with empty bounds, so the bounds are
        // set to the intrinsic size first. The icon goes in the top slot.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_idea_team);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tvIcon.setCompoundDrawables(null, drawable, null, null);
        tvIcon.setTextColor(getResources().getColor(R.color.orange));
        // The fragment must be created with an arguments Bundle, because bundle is used without a
        // null check.
        Bundle bundle = getArguments();
        mTitle = bundle.getString(IDEA_REQUIRE_TITLE);
        mIdeaID = bundle.getInt(IDEA_REQUIRE_ID, 0);
        mType = bundle.getString(IDEA_EMPLOYEE_TYPE, IDEA_EMPLOYEE_CREATE_TYPE);
        mAdapter = new IdeaRequireAdapter(getActivity());
        lvRequire.setAdapter(mAdapter);
        lvRequire.setSwipeMode(0);
        lvRequire.setSwipeCloseAllItemsWhenMoveList(true);
        lvRequire.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                lvRequire.closeOpenedItems();
            }

            @Override
            public void onClickBackView(int position) {

            }
        });
        tvAddRequireBtn.setOnClickListener(mListener);
        // Loads the list the first time. Later loads come only after a successful delete.
        updateIdea();
    }

    private void updateIdea() {
        // Sends a GET for the details of mIdeaID with the account token. The progress dialog opens
        // in onStart and closes on both success and failure.
        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_IDEA_DETAILS,
                new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        Utils.showProgressDialog(getActivity(), "请稍后...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        Utils.hideProgressDialog();
                        setIdea(responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        Utils.hideProgressDialog();
                        Utils.parserErrorInfo(getActivity().getApplicationContext(), responseBody);
                    }
                },
                mIdeaID,
                mAccount.getAccess_token()
        );
    }

    /**
     * Parses the whole details JSON, but only the idea's requests are shown. setData replaces the
     * adapter's list, so any item appended through onActivityResult is dropped unless the server
     * also returns it.
     */
    private void setIdea(String content) {
        Gson gson = new Gson();
        mIdeaBean = gson.fromJson(content, ProjectDetailsBean.class);
        ArrayList<IdeaRequireBean> beans = mIdeaBean.getIdea().getRequests();
        mAdapter.setData(beans);
    }

    private void initActionBar() {
        // Only the two known type strings configure the action bar. Any other value leaves it as
        // the host set it.
        if (mType.equals(IDEA_EMPLOYEE_CREATE_TYPE)) {
            getActionBarCustomView()
                    .setTitle(mTitle)
                    .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_NEXT)
                    .setBackBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    })
                    .setNextBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens IdeaActivity in add-equity mode, with the idea id and a title
                            // packed in the "idea_extra" bundle. It is started without a request
                            // code, so nothing here reacts when it returns.
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), IdeaActivity.class);
                            intent.putExtra("idea_type", "idea_add_equity_type");
                            Bundle bundle = new Bundle();
                            bundle.putInt("add_idea_equity_id", mIdeaID);
                            bundle.putString("add_idea_equity_title", "添加融资需求");
                            intent.putExtra("idea_extra", bundle);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                        }
                    });
        } else if (mType.equals(IDEA_EMPLOYEE_MODIFY_TYPE)) {
            getActionBarCustomView()
                    .setTitle(mTitle)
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
                            // Passes a new, empty Intent to the host's saveContent. The cast needs
                            // the host activity to be an IdeaActivity.
                            Intent intent = new Intent();
                            ((IdeaActivity)getActivity()).saveContent(intent);
                        }
                    });
        }
    }

    /**
     * Shared click handler. Only tv_add_require is handled, and ids of other views fall through
     * and do nothing.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_add_require:
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), IdeaActivity.class);
                    intent.putExtra("idea_type", "idea_add_require_type");
                    Bundle bundle = new Bundle();
                    bundle.putInt("add_idea_require_id", mIdeaID);
                    bundle.putString("add_idea_require_title", "添加合伙需求");
                    intent.putExtra("idea_extra", bundle);
                    // Started from the fragment, not the activity, so the result arrives in this
                    // fragment's onActivityResult under ADD_IDEA_REQUEST.
                    startActivityForResult(intent, ADD_IDEA_REQUEST);
                    getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
                    break;
            }
        }
    };

    /**
     * Backs the swipe list. The constructor and setData never leave mArrayBean null, so addData
     * can always append. Each change calls notifyDataSetChanged so that the list redraws.
     */
    public class IdeaRequireAdapter extends BaseAdapter {
        private Activity mActivity;
        private ArrayList<IdeaRequireBean> mArrayBean;

        public IdeaRequireAdapter(Activity activity) {
            mArrayBean = new ArrayList<IdeaRequireBean>();
            mActivity = activity;
        }

        /**
         * Stores the caller's list itself, not a copy. Later calls to addData therefore also grow
         * the requests list inside mIdeaBean.
         */
        public void setData(ArrayList<IdeaRequireBean> beans) {
            // An idea without requests comes as null: the list starts empty, for addData.
            this.mArrayBean = beans != null ? beans : new ArrayList<IdeaRequireBean>();
            notifyDataSetChanged();
        }

        public void addData(IdeaRequireBean bean) {
            mArrayBean.add(bean);
            notifyDataSetChanged();
        }

        public void addData(ArrayList<IdeaRequireBean> list) {
            mArrayBean.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mArrayBean != null ? mArrayBean.size() : 0;
        }

        @Override
        public IdeaRequireBean getItem(int position) {
            return mArrayBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holder;
            // View holder pattern: a row is inflated and its children looked up only once, and
            // recycled rows reuse the holder cached in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.idea_require_item, parent, false);
                holder = new HolderView();
                holder.tvRole = (TextView) convertView.findViewById(R.id.tv_role);
                holder.tvDetails = (TextView) convertView.findViewById(R.id.tv_details);
                holder.tvRequire = (TextView) convertView.findViewById(R.id.tv_require);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.tv_delete);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            IdeaRequireBean bean = mArrayBean.get(position);
            // The listener is set again on every bind, so a recycled row's delete button refers to
            // the row's current position and not to the one it was first built for.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("你确定要删除这条人员需求吗?")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Both buttons close the swiped-open row, so the list is never
                                    // left showing the delete button.
                                    lvRequire.closeOpenedItems();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    lvRequire.closeOpenedItems();
                                    // The token is sent as the "private_token" parameter, and the
                                    // item is chosen by its server id, passed as the last
                                    // argument.
                                    RequestParams params = new RequestParams();
                                    params.add("private_token", mAccount.getAccess_token());
                                    mAsyncHttp.deleteRequest(AsyncHttp.RequestType.DELETE_DELETE_IDEA_EMPLOYEE, params, new TextHttpResponseHandler() {
                                                @Override
                                                public void onStart() {
                                                    Utils.showProgressDialog(getActivity(), "请稍后...");
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                                    Utils.hideProgressDialog();
                                                    Utils.parserErrorInfo(getActivity(), responseBody);
                                                }

                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                                    Utils.hideProgressDialog();
                                                    // On success the whole list is refetched, not edited
                                                    // locally, so the rows match the server. onFinish
                                                    // also closes the progress dialog.
                                                    updateIdea();
                                                    Utils.makeToast(getActivity(), "删除成功");
                                                }

                                                @Override
                                                public void onFinish() {
                                                    Utils.hideProgressDialog();
                                                }
                                            },
                                            mAdapter.getItem(position).getServer_id()
                                    );
                                }
                            })
                            .create().show();

                }
            });
            holder.tvRole.setText(bean.getRole());
            holder.tvDetails.setText(bean.getDescription());
            // Joins three fields into one line. For example, time "full", salary "5000" and equity
            // "2%" give "要求:  full  薪资:  5000  股份:  2%".
            holder.tvRequire.setText("要求" + ":  " + bean.getTime() + "  " +
                    "薪资" + ":  " + bean.getSalary() + "  " +
                    "股份" + ":  " + bean.getEquity());
            return convertView;
        }

        class HolderView {
            private TextView tvRole;
            private TextView tvDetails;
            private TextView tvRequire;
            public ImageView ivDelete;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code IDEA_OK marks a saved requirement. The extra IDEA_REQUIRE_CONTENT holds one
        // IdeaRequireBean as JSON, which is appended locally. A null intent is ignored.
        if (requestCode == ADD_IDEA_REQUEST && resultCode == IdeaActivity.IDEA_OK) {
            if (data != null) {
                Gson gson = new Gson();
                // The returned requirement is shown right away without a server round trip. The
                // next updateIdea replaces the list with the server's copy.
                IdeaRequireBean bean = gson.fromJson(data.getStringExtra(AddIdeaEmployeeFragment.IDEA_REQUIRE_CONTENT), IdeaRequireBean.class);
                mAdapter.addData(bean);
            }
        }
    }
}
