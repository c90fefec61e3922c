/*
 * Shows a checkable list of industry names loaded from the Industries.plist asset, grouped under
 * category header rows, and returns the checked names as one comma-separated string. init reads
 * the previous selection, title and type from the arguments. It then fills mIndustryDataArray on a
 * background thread, pre-checking names found in the previous selection, and only afterwards sets
 * the adapter on the UI thread. The adapter and the save button share that same list: row clicks
 * flip each item's status, selectLimit counts checked items to cap new checks, and save joins the
 * checked names. Depending on the type, save hands the string straight to EditorActivity or first
 * sends it to the server in modifyMyAreas.
 */
package com.albevex.app.module.editor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.albevex.lib.xml.plist.PListXMLHandler;
import com.albevex.lib.xml.plist.PListXMLParser;
import com.albevex.lib.xml.plist.domain.Array;
import com.albevex.lib.xml.plist.domain.Dict;
import com.albevex.lib.xml.plist.domain.PList;
import com.albevex.lib.xml.plist.domain.PListObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;

public class IndustryFieldEditorFragment extends BaseFragment {

    /**
     * Values for the type argument; they decide both the selection cap set in init and what the
     * save button does with the result.
     */
    public final static int MODIFY_MY_PROFILE = 0x00010010;
    public final static int REGISTER_MY_PROFILE = 0x00010011;
    public final static int ADD_IDEA = 0x00010012;
    public final static String INDUSTRY_FIELD_TITLE = "industry_field_title";
    public final static String INDUSTRY_FIELD_CONTENT = "industry_field_content";
    public final static String INDUSTRY_FIELD_TYPE = "industry_field_type";
    private ListView mIndustryFieldList;
    private String[] mIndustryFieldArray;
    /**
     * Filled once in init's background thread in plist order, each header item followed by its
     * names, then read and changed in place by the adapter and the save button.
     */
    private ArrayList<DataItem> mIndustryDataArray = new ArrayList<DataItem>();
    private String mTitle;
    private String mContent;
    private Integer mType;
    /**
     * Set from the type in init: 1 for ADD_IDEA, 3 for the two profile types; any other type
     * leaves it at 0, so selectLimit blocks every new check.
     */
    private int mSelectLimit;
    private AsyncHttp mAsyncHttp;

    private ProgressDialog pdIndicator;

    public class DataItem {
        // -1: category header, 0: not selected, 1: selected
        public int mStatus;
        public String mName;

        DataItem(String name, int status) {
            this.mStatus = status;
            this.mName = name;
        }
    }


    /**
     * Holds the fragment's list by reference, so statuses changed by row clicks are the ones the
     * save button reads.
     */
    public class IndustryFieldListAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<DataItem> mIndustryDataArray;

        IndustryFieldListAdapter(Context context, ArrayList<DataItem> industryDataArray) {
            this.mContext = context;
            this.mIndustryDataArray = industryDataArray;
        }

        @Override
        public int getCount() {
            return this.mIndustryDataArray.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mIndustryDataArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Checkable rows inflate industry_item and keep their views in a ViewHolder tag;
            // header rows inflate industry_category_item and look their text view up on each call.
            if (getItemViewType(position) == 1) {
                ViewHolder holder;
                if (convertView == null) {
                    view = LayoutInflater.from(this.mContext).inflate(R.layout.industry_item, null);
                    holder = new ViewHolder();
                    holder.checkView = (ImageView) view.findViewById(R.id.industry_item_check);
                    holder.nameView = (TextView) view.findViewById(R.id.industry_item_text);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }
                DataItem data = this.mIndustryDataArray.get(position);
                holder.nameView.setText(data.mName);
                if (data.mStatus == 1) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.INVISIBLE);
                }
                // The listener is set again on every bind because recycled rows change position;
                // it reads the holder from the clicked row's tag.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ViewHolder temp = (ViewHolder) v.getTag();
                        ImageView vCheck = temp.checkView;
                        // The check icon's visibility mirrors mStatus and decides the toggle:
                        // unchecking is always allowed, checking only when selectLimit returns
                        // false. Example with a cap of 3 and three items checked: the fourth tap
                        // shows the dialog and leaves the row unchecked.
                        if (vCheck.getVisibility() == View.VISIBLE) {
                            vCheck.setVisibility(View.INVISIBLE);
                            mIndustryDataArray.get(position).mStatus = 0;
                        } else {
                            if (!selectLimit()) {
                                vCheck.setVisibility(View.VISIBLE);
                                mIndustryDataArray.get(position).mStatus = 1;
                            }
                        }
                    }

                });
            } else {
                if (convertView == null) {
                    view = LayoutInflater.from(this.mContext).inflate(R.layout.industry_category_item, null);
                } else {
                    view = convertView;
                }
                TextView nameView = (TextView) view.findViewById(R.id.industry_item_text);
                nameView.setText(this.mIndustryDataArray.get(position).mName);
            }
            // Applied to every row, header or not, each time it is bound.
            Utils.setAppFont((ViewGroup) view, Utils.FONT, false);
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            if (this.mIndustryDataArray.get(position).mStatus == -1) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    public static class ViewHolder {
        public TextView nameView;
        public ImageView checkView;
    }

    /**
     * Counts the items already checked, before the new one; returns true and shows an alert naming
     * the cap when that count has reached mSelectLimit, false otherwise. The result only blocks
     * checking and never unchecks anything.
     */
    public boolean selectLimit() {
        int selectCount = 0;
        int count = this.mIndustryDataArray.size();
        for (int i = 0; i < count; ++i) {
            DataItem data = this.mIndustryDataArray.get(i);
            if (data.mStatus == 1) {
                selectCount++;
            }
        }
        if (selectCount >= mSelectLimit) {
            AlertDialog dialog = new AlertDialog.Builder(this.getActivity())
                    .setMessage("最多只能选择" + mSelectLimit + "个")
                    .setTitle("选择行业")
                    .setPositiveButton("确定", null)
                    .create();
            dialog.show();
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_industry_field_editor, container, false);
        mIndustryFieldList = (ListView) view.findViewById(R.id.lv_industry_field_list);
        init();
        initActionBar();
        return view;
    }

    private void init() {
        mAsyncHttp = new AsyncHttp();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mContent = arguments.getString(INDUSTRY_FIELD_CONTENT);
            if (!TextUtils.isEmpty(mContent)) {
                // Example: "A, B" splits into "A" and " B"; the comparison below trims both sides,
                // so the space does not stop a match. Empty or missing content leaves the array
                // null and nothing is pre-checked.
                mIndustryFieldArray = mContent.split(",");
            }
            mTitle = arguments.getString(INDUSTRY_FIELD_TITLE);
            // Defaults to 0 when the key is missing, which matches none of the three type
            // constants.
            mType = arguments.getInt(INDUSTRY_FIELD_TYPE, 0);
            if (mType.equals(ADD_IDEA)) {
                mSelectLimit = 1;
            } else if (mType.equals(MODIFY_MY_PROFILE)) {
                mSelectLimit = 3;
            } else if (mType.equals(REGISTER_MY_PROFILE)) {
                mSelectLimit = 3;
            }
        }

        // Parsing runs off the UI thread; the list is fully built before the adapter is set, and
        // the adapter is set on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PListXMLParser parser = new PListXMLParser();
                PListXMLHandler handler = new PListXMLHandler();
                parser.setHandler(handler);
                try {
                    // Failures while opening or parsing are only printed; the code below goes on
                    // to read whatever plist the handler holds.
                    parser.parse(getActivity().getAssets().open("Industries.plist"));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                PList actualPList = parser.getHandler().getPlist();
                // The root is read as an array of dictionaries, each holding a "name" string and a
                // key whose value is the array of names under that category.
                Array root = (Array) actualPList.getRootElement();
                for (int i = 0; i < root.size(); ++i) {
                    Dict industryRoot = (Dict) root.get(i);
                    Map<String, PListObject> industry = industryRoot.getConfigMap();
                    String inString = ((com.albevex.lib.xml.plist.domain.String) industry.get("name")).getValue();
                    // The category name becomes a header item with status -1, added before its
                    // names.
                    IndustryFieldEditorFragment.this.mIndustryDataArray.add(new DataItem(inString, -1));
                    // Takes the first key of the dictionary's key set as the key of the names
                    // array.
                    String categoryKey = industry.keySet().iterator().next();
                    Array workNames = (Array) industry.get(categoryKey);
                    for (int k = 0; k < workNames.size(); ++k) {
                        String value = ((com.albevex.lib.xml.plist.domain.String) workNames.get(k)).getValue().trim();
                        // A name starts checked (1) when it equals, after trimming, any entry of
                        // the previous selection; otherwise it starts unchecked (0).
                        int status = 0;
                        if (IndustryFieldEditorFragment.this.mIndustryFieldArray != null) {
                            for (int j = 0; j < IndustryFieldEditorFragment.this.mIndustryFieldArray.length; j++) {
                                if (value.trim().equals(IndustryFieldEditorFragment.this.mIndustryFieldArray[j].trim())) {
                                    status = 1;
                                    break;
                                }
                            }
                        }
                        IndustryFieldEditorFragment.this.mIndustryDataArray.add(new DataItem(value, status));
                    }
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because the ListView may only be changed there; it
                        // receives the same list the thread just filled.
                        IndustryFieldEditorFragment.this.mIndustryFieldList.setAdapter(new IndustryFieldListAdapter(IndustryFieldEditorFragment.this.getActivity(), IndustryFieldEditorFragment.this.mIndustryDataArray));
                    }
                });
            }
        }).start();
    }

    private void initActionBar() {
        getActionBarCustomView().setTitle(mTitle).setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_SAVE)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                })
                .setSaveBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Joins checked names in list order with commas and drops the trailing
                        // comma. Example: checked "A" and "B" give "A,B,", trimmed to "A,B".
                        // Nothing checked gives an empty string.
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < mIndustryDataArray.size(); ++i) {
                            DataItem data = mIndustryDataArray.get(i);
                            if (data.mStatus == 1) {
                                builder.append(data.mName).append(",");
                            }
                        }
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        mContent = builder.toString();

                        // ADD_IDEA and REGISTER_MY_PROFILE return the string to EditorActivity at
                        // once without a request; MODIFY_MY_PROFILE sends it to the server first;
                        // any other type does nothing.
                        if (mType.equals(ADD_IDEA)) {
                            Intent intent = new Intent();
                            intent.putExtra(INDUSTRY_FIELD_CONTENT, mContent);
                            ((EditorActivity) getActivity()).saveContent(intent);
                        } else if (mType.equals(MODIFY_MY_PROFILE)) {
                            modifyMyAreas();
                        } else if (mType.equals(REGISTER_MY_PROFILE)) {
                            Intent intent = new Intent();
                            intent.putExtra(INDUSTRY_FIELD_CONTENT, mContent);
                            ((EditorActivity) getActivity()).saveContent(intent);
                        }
                    }
                });
    }

    private void modifyMyAreas() {
        // Sends the joined names as "areas" in a PUT with the account token; the string reaches
        // EditorActivity only after the server reports success.
        RequestParams params = new RequestParams();
        params.add("private_token", mAccount.getAccess_token());
        params.put("areas", mContent);
        mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_MY_PROFILE, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Utils.showProgressDialog(getActivity(), "请稍后...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                Utils.hideProgressDialog();
                Utils.makeToast(getActivity(), "提交成功");
                Intent intent = new Intent();
                intent.putExtra(INDUSTRY_FIELD_CONTENT, mContent);
                ((EditorActivity) getActivity()).saveContent(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // On failure the response body is handed to Utils.parserErrorInfo, the dialog is
                // hidden, and the screen stays open with the selection unchanged.
                Utils.parserErrorInfo(getActivity(), responseBody);
                Utils.hideProgressDialog();
            }
        });
    }
}
