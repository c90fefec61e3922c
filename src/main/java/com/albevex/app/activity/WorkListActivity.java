/*
 * Shows industries grouped under category headings, loaded from the Industries.plist asset, and
 * lets the user tick up to three of them. onCreate reads the names chosen earlier from the
 * "fields" extra as a comma-separated string. It then parses the plist on a background thread into
 * the flat mIndustry list, marking names that match the earlier choice. The finished list goes to
 * WorkListAdapter on the UI thread. Taps in the adapter change each DataItem's status in that same
 * shared list, calling warningLimit before a selection. The complete button joins every selected
 * name with commas and returns it under the same "fields" key with RESULT_OK.
 */
package com.albevex.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.widget.ActionBarCustomView;
import com.albevex.lib.xml.plist.PListXMLHandler;
import com.albevex.lib.xml.plist.PListXMLParser;
import com.albevex.lib.xml.plist.domain.Array;
import com.albevex.lib.xml.plist.domain.Dict;
import com.albevex.lib.xml.plist.domain.PList;
import com.albevex.lib.xml.plist.domain.PListObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 行业列表
 *
 */
public class WorkListActivity extends NormalBaseActivity {

    /**
     * Extra key used both for the incoming chosen names and for the returned selection, so callers
     * pass and receive one comma-separated string under it.
     */
    public static final String KEY = "fields";
    public static final String BOOL_KEY = "limit";

    /** 顶部定制化ActionBar */
    private ActionBarCustomView abcvActionBar;
    private ListView inListView;
    private Context context;
    /**
     * Names chosen before this screen opened, split from the incoming extra; stays null when the
     * extra is missing or empty, which the parse loop checks before matching.
     */
    private String[] selectListString;
    /**
     * Flat list mixing header rows (status CATEGORY) and selectable rows in plist order; the
     * adapter, warningLimit and the complete button all read and change this same list object.
     */
    private ArrayList<DataItem> mIndustry = new ArrayList<DataItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        context = getApplicationContext();
        Intent intent = getIntent();
        if (intent != null) {
            // 已选项为逗号分隔的字符串
            String fields = intent.getStringExtra(KEY);
            if (!TextUtils.isEmpty(fields)) {
                // For example "Finance, Retail" becomes "Finance" and " Retail"; the matching
                // below trims both sides, so spaces after commas do not matter.
                selectListString = fields.split(",");
            }
        }

        // The layout must be set before findViewById can find the list.
        setContentView(R.layout.activity_work_list);
        inListView = (ListView) findViewById(R.id.resume_industries_list);
        // Parsing runs off the main thread; mIndustry is filled here and only handed to the
        // ListView after the loop ends, through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PListXMLParser parser = new PListXMLParser();
                PListXMLHandler handler = new PListXMLHandler();
                parser.setHandler(handler);
                try {
                    parser.parse(getAssets().open("Industries.plist"));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                PList actualPList = parser.getHandler().getPlist();
                // The root is read as an array of dicts, one per category, each holding a "name"
                // string and an array of sub-industry names.
                Array root = (Array) actualPList.getRootElement();
                for (int i = 0; i < root.size(); i++) {
                    Dict industryRoot = (Dict) root.get(i);
                    Map<String, PListObject> industry = industryRoot.getConfigMap();
                    //获取行业名
                    com.albevex.lib.xml.plist.domain.String industryName = (com.albevex.lib.xml.plist.domain.String) industry
                            .get("name");
                    String inString = industryName.getValue();
                    // The header row goes in before its sub-industries so the adapter draws it
                    // with the category layout directly above them.
                    mIndustry.add(new DataItem(inString, DataItem.CATEGORY));
                    // 遍历 keySet -> 获取值
                    String categoryKey = industry.keySet().iterator().next();
                    Array workNames = (Array) industry.get(categoryKey);
                    //getValue()为细分行业
                    for (int k = 0; k < workNames.size(); k++) {
                        // Trimmed so it compares equal to the trimmed chosen names.
                        String value = ((com.albevex.lib.xml.plist.domain.String) workNames.get(k)).getValue().trim();
                        int status = DataItem.UNSELECTED;
                        if( selectListString!=null){
                            for (int j = 0; j < selectListString.length; j++) {
                                if (value.trim().equals(selectListString[j].trim())) {
                                    status = DataItem.SELECTED;
                                    break;
                                }
                            }
                        }
                        // Sub-industries only ever get SELECTED or UNSELECTED, never CATEGORY, so
                        // every one of them is a clickable row.
                        mIndustry.add(new DataItem(value, status));
                    }
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The adapter keeps this same mIndustry list, so status changes made by
                        // taps are seen by the complete button and by warningLimit.
                        inListView.setAdapter(new WorkListAdapter(WorkListActivity.this, mIndustry));
                    }
                });
            }
        }).start();

    }


    /**
     * 初始化ActionBar
     *
     */
    private void initActionBar() {
        // 获取顶部ActionBar
        abcvActionBar = getActionBarCustomView();
        // Back closes without setting a result; complete returns the selection.
        abcvActionBar.setTitle("添加创业技能").setActionBarStatus(
                ActionBarCustomView.ActionBarStatus.L_BACK_R_COMPLETE).setBackBtnOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setCompleteBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins every SELECTED name with a trailing comma, e.g. Finance and Retail give
                // "Finance,Retail,"; header rows never match because their status is CATEGORY.
                StringBuilder strBuilder = new StringBuilder();
                for (int i = 0; i < mIndustry.size(); i++) {
                    DataItem data = mIndustry.get(i);
                    if (data.status == DataItem.SELECTED) {
                        strBuilder.append(data.name).append(",");
                    }
                }
                // Drops the trailing comma; with nothing selected the result is an empty string.
                if (strBuilder.length() > 0) {
                    strBuilder.deleteCharAt(strBuilder.length() - 1);
                }
                Intent intent = new Intent();
                intent.putExtra(KEY, strBuilder.toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }


    /**
     * Counts rows already selected; at three or more it shows a dialog and returns true, so the
     * caller refuses the new selection. It runs before the tapped row is marked: with 2 selected
     * it returns false and the third tap succeeds, with 3 it returns true and the fourth is
     * blocked.
     */
    public boolean warningLimit() {
        int selected = 0;
        int count = mIndustry.size();
        for (int i = 0; i < count; i++) {
            DataItem data = mIndustry.get(i);
            if (data.status == DataItem.SELECTED) {
                selected++;
            }
        }
        if (selected >= 3) {
            AlertDialog dialog = new AlertDialog.Builder(WorkListActivity.this)
                    .setMessage("最多只能选择3个")
                    .setTitle("选择行业")
                    .setPositiveButton("确定", null)
                    .create();
            dialog.show();
        }
        return selected >= 3;
    }

    /**
     * One row of the list; status holds SELECTED, UNSELECTED or CATEGORY, the last marking a
     * header row.
     */
    public static class DataItem {
        public static final int SELECTED = 1;
        public static final int UNSELECTED = 0;
        public static final int CATEGORY = -1;
        public String name;
        public int status;

        DataItem(String name, int status) {
            this.status = status;
            this.name = name;
        }
    }

    /**
     * Draws mIndustry with two row layouts, type 0 for headers and type 1 for selectable rows;
     * getViewTypeCount of 2 makes the ListView recycle views only within the same type.
     */
    public static class WorkListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<DataItem> industryDataList;
        private ArrayList<String> selectList = new ArrayList<String>();

        WorkListAdapter(Context context, ArrayList<DataItem> industryDataList) {
            this.context = context;
            this.industryDataList = industryDataList;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return industryDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return industryDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (getItemViewType(position) == 1) {
                ViewHolder holder;
                // A recycled type 1 view already carries its ViewHolder as a tag, so view lookups
                // happen only when inflating.
                if (convertView == null) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.industry_item, null);
                    holder.checkView = (ImageView) view.findViewById(R.id.industry_item_check);
                    holder.nameView = (TextView) view.findViewById(R.id.industry_item_text);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                DataItem data = industryDataList.get(position);
                holder.nameView.setText(data.name);
                // The check mark is set from status on every bind, because a recycled view may
                // still show another row's state.
                if (data.status == DataItem.SELECTED) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.INVISIBLE);
                }
                // A new listener is set on each bind so it captures the current position. It reads
                // the check mark's visibility, not the item's status, to decide which way to
                // toggle, then writes the new status back to the shared list.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        View check = holder.checkView;
                        if (check.getVisibility() == View.VISIBLE) {
                            check.setVisibility(View.INVISIBLE);
                            industryDataList.get(position).status = DataItem.UNSELECTED;
                        } else {
                            // Casts the context to WorkListActivity, so the adapter must be built
                            // with that activity as its context, as onCreate does.
                            if (!((WorkListActivity) context).warningLimit()) {
                                check.setVisibility(View.VISIBLE);
                                industryDataList.get(position).status = DataItem.SELECTED;
                            }
                        }
                    }
                });
            } else {
                // Header rows keep no holder, so their text view is looked up on every bind.
                if (convertView == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.industry_category_item, null);
                }
                TextView nameView = (TextView) view.findViewById(R.id.industry_item_text);
                nameView.setText(industryDataList.get(position).name);
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // Header rows are type 0; every other row is type 1.
            return industryDataList.get(position).status == DataItem.CATEGORY ? 0 : 1;
        }

    }

    /**
     * Caches the check mark and name views of a selectable row, stored as that row view's tag.
     */
    public static class ViewHolder {
        public ImageView checkView;
        public TextView nameView;
    }

}
