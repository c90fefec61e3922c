/*
 * Lets the user narrow an idea list or a people list and hands the choices back to the caller.
 * onCreate reads the filter type and any preset values from the launching intent, loads the
 * matching layout, then builds keyword tags from the stored search history; each row opens a
 * single-choice dialog that updates a field and its label. The complete button runs search, which
 * saves a new keyword and calls setPara to pack every non-default field into the result before
 * finishing, while tapping a history tag returns only that keyword.
 */
package com.albevex.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.widget.ActionBarCustomView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Filter screen for ideas or people, chosen by the TYPE_KEY extra. It returns the chosen filters
 * to the caller through setResult(RESULT_OK, ...) and then finishes.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Selects the layout and the history list; onCreate reads a missing value as -1, and then
     * loads no layout and sets up only the action bar.
     */
    public static final String TYPE_KEY = "FILTER_TYPE";
    public static final String REFRESH_KEY = "FILTER_REFRESH";

    /**
     * These keys name both the preset values read from the launching intent and the extras written
     * to the result.
     */
    public static final String PROGRESS_KEY = "PROGRESS_KEY";
    public static final String ROLE_KEY = "ROLE_KEY";
    public static final String STATUS_KEY = "STATUS_KEY";
    public static final String INDUSTRY_KEY = "INDUSTRY_KEY";
    public static final String CITY_KEY = "CITY_KEY";
    public static final String SEARCH_KEYWORD = "SEARCH_KEYWORD";

    public static final int TYPE_IDEA = 1;
    public static final int TYPE_PEOPLE = 2;

    /**
     * Ten tag views inflated once in initRecodeView and filled in order by getSearchRecord; the
     * count matches the ten-record cap on the history.
     */
    private ArrayList<TextView> mArrayRecodeView;

    /**
     * Keyword history for the current type, loaded in getSearchRecord and written back whole by
     * setSearchRecord.
     */
    private Set<String> mSearchRecord;
    private String mKeyword;

    private EditText etKeyword;
    private GridLayout glKeywordSet;

    private int filter_type;

    private TextView progressText;
    /**
     * Index into project_phase_filter; 0 counts as no choice and is left out of the result.
     */
    private int progress;

    private TextView roleText;
    /**
     * Holds either a role_filter index or one of the codes 10 and 100; roleIndex holds the
     * matching list position used for display.
     */
    private int role;
    private int roleIndex = 0;

    /**
     * Static, so one value is shared by every instance of this activity and is overwritten by each
     * onCreate of a people filter.
     */
    private static int status;
    private TextView statusText;

    private TextView industryText;
    private String industryStr;

    private TextView cityText;
    private String cityStr;

    private boolean needRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared first so that setPara adds SEARCH_KEYWORD only when search or a history tag sets
        // a new keyword.
        mKeyword = "";
        super.onCreate(savedInstanceState);
        filter_type = getIntent().getIntExtra(TYPE_KEY, -1);
        // Any non-negative type other than TYPE_IDEA takes the people layout.
        if (filter_type > -1) {
            if (filter_type == TYPE_IDEA) {
                setContentView(R.layout.activity_filter_idea);
                progressText = (TextView) findViewById(R.id.filter_idea_progress_text);
                progress = getIntent().getIntExtra(PROGRESS_KEY, 0);
                // A progress of 0 keeps the layout's own label text.
                if (progress > 0) {
                    progressText.setText(getResources().getStringArray(R.array.project_phase_filter)[progress] + " >");
                }
                findViewById(R.id.filter_idea_progress).setOnClickListener(this);
            } else {
                setContentView(R.layout.activity_filter_users);
                roleText = (TextView) findViewById(R.id.my_resume_role_t);
                role = getIntent().getIntExtra(ROLE_KEY, 0);
                // role codes 10 and 100 map to fixed entries of the role list
                roleIndex = role;
                // For example, role 100 displays role_filter[6] and role 10 displays
                // role_filter[7]; any other value is used directly as the index.
                if (role == 10) {
                    roleIndex = 7;
                }
                if(role == 100){
                    roleIndex = 6;
                }
                // Unlike progress and status, the role label is always set, so role 0 shows entry
                // 0 of the list.
                roleText.setText(getResources().getStringArray(R.array.role_filter)[roleIndex] + " >");
                findViewById(R.id.my_resume_role).setOnClickListener(this);

                statusText = (TextView) findViewById(R.id.my_resume_status_text);
                status = getIntent().getIntExtra(STATUS_KEY, 0);
                if (status > 0) {
                    statusText.setText(getResources().getStringArray(R.array.status_filter)[status] + " >");
                }
                findViewById(R.id.my_resume_status).setOnClickListener(this);
            }

            // Order matters: settingKeywordSearch finds the grid that initRecodeView uses as the
            // inflate parent, and getSearchRecord needs both the grid and the tag views.
            settingKeywordSearch();
            initRecodeView();
            getSearchRecord();
            cityText = (TextView) findViewById(R.id.my_resume_location_t);
            cityStr = getIntent().getStringExtra(CITY_KEY);
            // A null city keeps the layout's default label; the industry below follows the same
            // rule.
            if (cityStr != null) {
                cityText.setText(cityStr + " >");
            }

            findViewById(R.id.my_resume_location).setOnClickListener(this);

            industryText = (TextView) findViewById(R.id.my_resume_industry_text);
            industryStr = getIntent().getStringExtra(INDUSTRY_KEY);
            if (industryStr != null) {
                industryText.setText(industryStr + " >");
            }

            findViewById(R.id.my_resume_industry).setOnClickListener(this);
        }
        initActionBar();
    }

    private void initActionBar() {
        // Back finishes without setting a result here, while complete calls search, which sets
        // RESULT_OK with the filters.
        getActionBarCustomView()
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_COMPLETE)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setCompleteBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        search();
                    }
                });
    }

    private void search() {
        // Hides the keyboard, remembers a non-empty keyword and returns the filters; an empty box
        // leaves mKeyword as it was, so no new keyword extra comes from it.
        String keyword = etKeyword.getText().toString();
        InputMethodManager imm = (InputMethodManager)etKeyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etKeyword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (keyword != null && !keyword.equals("")) {
            // Saved to history before setPara finishes the activity.
            setSearchRecord(keyword);
            mKeyword = keyword;
        }
        setPara();
    }

    public void settingKeywordSearch() {
        // The keyword box shares one id in both layouts, while the tag grid has a separate id per
        // layout.
        etKeyword = (EditText) findViewById(R.id.filter_idea_input_keyword);

        if (filter_type == TYPE_IDEA) {
            glKeywordSet = (GridLayout) findViewById(R.id.filter_idea_keyword_set);
        } else if (filter_type == TYPE_PEOPLE){
            glKeywordSet = (GridLayout) findViewById(R.id.filter_people_keyword_set);
        }

    }

    public void initRecodeView() {
        mArrayRecodeView = new ArrayList<TextView>();

        // Each tag is a fifth of the screen width, for example 216 px on a display 1080 px wide.
        int width = getResources().getDisplayMetrics().widthPixels / 5 ;

        TextView v;
        for (int i = 0; i < 10; i++) {
            // Inflating with the grid as parent but without attaching gives correct layout params
            // without adding the view; getSearchRecord adds only as many tags as there are
            // records.
            v = (TextView) getLayoutInflater().inflate(R.layout.tv_keyword, glKeywordSet, false);
            v.setWidth(width);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView recordView = (TextView) v;

                    mKeyword = (String) recordView.getText();

                    Intent intent = new Intent();
                    // This result carries only the tapped keyword; the progress, role, status,
                    // city and industry chosen on this screen are not included, and the keyword is
                    // not saved again.
                    if (!TextUtils.isEmpty(mKeyword)) {
                        intent.putExtra(FilterActivity.SEARCH_KEYWORD, mKeyword);
                    }
                    setResult(RESULT_OK, intent);

                    finish();
                }
            });
            mArrayRecodeView.add(v);
        }
    }

    public void getSearchRecord() {
        // Loads the history for the current type, trims it to ten entries and shows one tag for
        // each remaining entry.
        if (filter_type == TYPE_IDEA) {
            mSearchRecord = StorageHelper.getSearchProjectList(this);
        } else if (filter_type == TYPE_PEOPLE){
            mSearchRecord = StorageHelper.getSearchPeopleList(this);
        }

        if (mSearchRecord == null) {
            mSearchRecord = new HashSet<String>();
        }

        Iterator<String> iterator = mSearchRecord.iterator();

        Iterator<TextView> iteratorView = mArrayRecodeView.iterator();

        // keep at most 10 records
        int j = mSearchRecord.size() - 10;

        if (j > 0) {
            for (int i = 0; i < j; i++) {
                iterator.next();
                iterator.remove();
            }
        }

        TextView v;

        // The same iterator resumes after the removed entries, so at most ten tags are filled and
        // added; with an empty history the grid stays empty.
        while (iterator.hasNext()) {
            v = iteratorView.next();
            v.setText(iterator.next());
            glKeywordSet.addView(v);
        }
    }

    public void setSearchRecord(String keyword) {
        // Adding a keyword already in the set changes nothing, but the whole set is still written
        // back.
        mSearchRecord.add(keyword);

        if (filter_type == TYPE_IDEA) {
            StorageHelper.setSearchProjectList(this, mSearchRecord);
        } else if (filter_type == TYPE_PEOPLE){
            StorageHelper.setSearchPeopleList(this, mSearchRecord);
        }
    }

    private void setPara() {
        // Only non-default values become extras, so the caller sees an absent key as no filter:
        // positive progress, role and status, and an industry or city that is neither empty nor
        // the 不限 entry.
        Intent intent = new Intent();

        String para = "";
        if (filter_type == TYPE_IDEA) {
            if (progress > 0) {
                intent.putExtra(PROGRESS_KEY, progress);
            }
        } else {
            if (role > 0) {
                intent.putExtra(ROLE_KEY, role);
            }
            if (status > 0) {
                intent.putExtra(STATUS_KEY, status);
            }
        }

        if (!TextUtils.isEmpty(industryStr) && !industryStr.equals("不限")) {
            intent.putExtra(INDUSTRY_KEY, industryStr);
        }
        if (!TextUtils.isEmpty(cityStr) && !cityStr.equals("不限")) {
            intent.putExtra(CITY_KEY, cityStr);
        }
        if (!TextUtils.isEmpty(mKeyword)) {
            intent.putExtra(SEARCH_KEYWORD, mKeyword);
        }

        intent.putExtra(REFRESH_KEY, para);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onClick(View v) {

        // Each row opens a list dialog; picking an item stores it in the matching field and
        // updates its label, and the values are returned only when the complete button is pressed.
        switch (v.getId()) {
            case R.id.my_resume_industry:
                new AlertDialog.Builder(this).setTitle("请选择所在行业") .setItems(R.array.industry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which > 0) {
                            needRefresh = true;
                        }
                        // The industry is kept and returned as the item text, not its index.
                        industryStr = getResources().getStringArray(R.array.industry)[which];
                        industryText.setText(industryStr + " >");
                        dialog.dismiss();
                    }
                }).create().show();
                break;
            case R.id.my_resume_location:
                new AlertDialog.Builder(this).setTitle("请选择所在城市") .setItems(R.array.location_city, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which > 0) {
                            needRefresh = true;
                        }
                        cityStr = getResources().getStringArray(R.array.location_city)[which];
                        cityText.setText(cityStr + " >");
                        dialog.dismiss();
                    }
                }).create().show();
                break;
            case R.id.filter_idea_progress:
                new AlertDialog.Builder(this).setTitle("请选择目前进度") .setItems(R.array.project_phase_filter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which > 0) {
                            needRefresh = true;
                        }
                        // Progress keeps the list index, the same form onCreate reads and setPara
                        // returns.
                        progress = which;
                        progressText.setText(getResources().getStringArray(R.array.project_phase_filter)[which] + " >");
                        dialog.dismiss();
                    }
                }).create().show();
                break;
            case R.id.my_resume_role:
                new AlertDialog.Builder(this).setTitle("请选择创业定位") .setItems(R.array.role_filter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        needRefresh = true;
                        String item = getResources().getStringArray(R.array.role_filter)[which];
                        roleText.setText(item + " >");
                        // The list position is returned unless the item is 创始人 or 投资人, which
                        // become codes 100 and 10, the codes onCreate maps back to a display
                        // position.
                        role = which;
                        if(item.equals("创始人")){
                            role = 100;
                        }
                        if(item.equals("投资人")){
                            role = 10;
                        }

                        dialog.dismiss();
                    }
                }).create().show();
                break;
            case R.id.my_resume_status:
                new AlertDialog.Builder(this).setTitle("请选择目前状态") .setItems(R.array.status_filter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        needRefresh = true;
                        // Status is returned as the list index; setPara leaves index 0 out.
                        status = which;
                        String item = getResources().getStringArray(R.array.status_filter)[which];
                        statusText.setText(item + " >");
                        dialog.dismiss();
                    }
                }).create().show();
                break;
        }
    }
}
