/*
 * Builds a configurable top bar from one inflated layout holding a title, a search view and a
 * fixed set of buttons, and uses a preset to switch which of them are shown. setActionBarStatus
 * first hides everything through hideAllBtn, then reveals the title and buttons named by the
 * chosen ActionBarStatus. The public setters attach titles and click listeners and return this, so
 * calls can be chained. Hiding the back, menu, filter, map or share button also removes its
 * listener, so for those buttons the listener must be set after the status, not before.
 */
package com.albevex.app.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevex.app.R;

public class ActionBarCustomView extends LinearLayout {

    /**
     * Root of the inflated layout. It is never added as a child of this view, so callers place it
     * themselves.
     */
    private View vActionBar;
    /**
     * References are looked up by id in init; each cast fails with ClassCastException if the
     * layout element at that id is not a Button. The spacer pair tvSpaceLeftBtn and
     * tvSpaceRightBtn is never made visible, only invisible or gone.
     */
    private Button tvBackBtn, tvFilterBtn, tvMapBtn, tvMenuBtn, tvShareBtn, tvCompleteBtn, tvDeleteBtn, tvSkipBtn, tvSpaceLeftBtn, tvSpaceRightBtn, tvSaveBtn, tvAddBtn, tvReportBtn, tvCommitBtn,tvNextBtn;

    private TextView tvTitle;
    private SearchCustomView scvSearch;
    private Activity mActivity;

    /**
     * Each name reads as the left control, then the right control. NONE has no case in
     * setActionBarStatus, so choosing it leaves every element hidden.
     */
    public enum ActionBarStatus {
        L_BACK_R_MENU,
        L_BACK_R_SEARCH,
        L_BACK_R_SHARE,
        L_MAP_R_MENU,
        L_BACK_R_ADD,
        R_MENU,
        L_FILTER,
        L_MAP,
        L_BACK,
        R_SKIP,
        R_SHARE,
        NONE,
        L_BACK_R_DELETE,
        L_BACK_R_COMPLETE,
        L_BACK_R_COMMIT,
        L_BACK_R_REPORT,
        L_BACK_R_NEXT,
        L_BACK_R_SAVE,
        L_FILTER_R_MENU,
    }

    /**
     * All three constructors run the same init, so a view created from code or from XML gets the
     * same child references.
     */
    public ActionBarCustomView(Context context) {
        super(context);
        init();
    }

    public ActionBarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionBarCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null root returns the layout without a parent; it is exposed through getView rather
        // than attached to this LinearLayout.
        vActionBar = layoutInflater.inflate(R.layout.custom_view_action_bar, null);
        tvBackBtn = (Button) vActionBar.findViewById(R.id.tv_back_btn);
        tvFilterBtn = (Button) vActionBar.findViewById(R.id.tv_filter_btn);
        tvMapBtn = (Button) vActionBar.findViewById(R.id.tv_map_btn);
        tvMenuBtn = (Button) vActionBar.findViewById(R.id.tv_menu_btn);
        tvShareBtn = (Button) vActionBar.findViewById(R.id.tv_share_btn);
        tvTitle = (TextView) vActionBar.findViewById(R.id.tv_title);

        tvCompleteBtn = (Button) vActionBar.findViewById(R.id.tv_complete_btn);
        tvDeleteBtn = (Button) vActionBar.findViewById(R.id.tv_delete_btn);
        tvSkipBtn = (Button) vActionBar.findViewById(R.id.tv_skip_btn);
        tvSpaceLeftBtn = (Button) vActionBar.findViewById(R.id.tv_left_btn);
        tvSpaceRightBtn = (Button) vActionBar.findViewById(R.id.tv_right_btn);
        tvSaveBtn = (Button) vActionBar.findViewById(R.id.tv_save_btn);
        tvAddBtn = (Button) vActionBar.findViewById(R.id.tv_add_btn);
        tvReportBtn = (Button) vActionBar.findViewById(R.id.tv_report_btn);
        tvCommitBtn = (Button) vActionBar.findViewById(R.id.tv_commit_btn);
        tvNextBtn = (Button) vActionBar.findViewById(R.id.tv_next_btn);
        scvSearch = (SearchCustomView) vActionBar.findViewById(R.id.scv_search_view);
    }

    public View getView() {
        return vActionBar;
    }

    /**
     * Every call resets all elements before applying the preset, so presets never accumulate:
     * switching from L_BACK_R_MENU to R_SHARE leaves only the title and the share button visible.
     * Listeners set on the back, menu, filter, map or share button before this call are dropped by
     * the reset.
     */
    public ActionBarCustomView setActionBarStatus(ActionBarStatus status) {
        hideAllBtn();
        switch (status) {

            case L_BACK_R_MENU:
                showTitleView();
                showBackBtn();
                showMenuBtn();
                break;
            // The only preset that shows no title; the search view sits beside the back button.
            case L_BACK_R_SEARCH:
                showBackBtn();
                showSearchView();
                break;
            case L_BACK_R_SHARE:
                showTitleView();
                showBackBtn();
                showShareBtn();
                break;
            case L_MAP_R_MENU:
                showTitleView();
                showMapBtn();
                showMenuBtn();
                break;
            // A single right-hand control gets the left spacer, which takes up room while staying
            // invisible. The single-left presets below use the right spacer the same way.
            case R_MENU:
                showTitleView();
                showMenuBtn();
                showSpaceLeftBtn();
                break;
            case L_FILTER_R_MENU:
                showTitleView();
                showFilterBtn();
                showMenuBtn();
                break;
            case L_BACK:
                showTitleView();
                showBackBtn();
                showSpaceRightBtn();
                break;
            case L_MAP:
                showTitleView();
                showMapBtn();
                showSpaceRightBtn();
                break;
            case L_BACK_R_COMPLETE:
                showTitleView();
                showBackBtn();
                showCompleteBtn();
                break;
            case L_BACK_R_DELETE:
                showTitleView();
                showBackBtn();
                showDeleteBtn();
                break;
            case L_FILTER:
                showTitleView();
                showFilterBtn();
                showSpaceRightBtn();
                break;
            case R_SKIP:
                showTitleView();
                showSkipBtn();
                showSpaceLeftBtn();
                break;
            case L_BACK_R_SAVE:
                showTitleView();
                showBackBtn();
                showSaveBtn();
                break;
            case L_BACK_R_ADD:
                showTitleView();
                showBackBtn();
                showAddBtn();
                break;
            // R_SHARE shows no spacer, unlike the other single-button presets.
            case R_SHARE:
                showTitleView();
                showShareBtn();
                break;
            case L_BACK_R_REPORT:
                showTitleView();
                showBackBtn();
                showReportBtn();
                break;
            case L_BACK_R_NEXT:
                showTitleView();
                showBackBtn();
                showNextBtn();
                break;
            case L_BACK_R_COMMIT:
                showTitleView();
                showBackBtn();
                showCommitBtn();
                break;
        }
        return this;
    }

    /**
     * Takes a string resource id; the String overload below sets literal text.
     */
    public ActionBarCustomView setTitle(int id) {
        tvTitle.setText(id);
        return this;
    }
    public ActionBarCustomView setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    /**
     * Runs before every preset is applied. Besides hiding, it clears the listeners on five buttons
     * through their hide methods, while the other buttons and the search view keep theirs.
     */
    private void hideAllBtn() {
        hideBackBtn();
        hideFilterBtn();
        hideMapBtn();
        hideMenuBtn();
        hideShareBtn();
        hideCompleteBtn();
        hideDeleteBtn();
        hideTitleView();
        hideSkipBtn();
        hideSpaceLeftBtn();
        hideSpaceRightBtn();
        hideSaveBtn();
        hideAddBtn();
        hideReportBtn();
        hideCommitBtn();
        hideNextBtn();
        hideSearchView();
    }

    private void showTitleView() {
        tvTitle.setVisibility(VISIBLE);
    }

    private void hideTitleView() {
        tvTitle.setVisibility(GONE);
    }

    public ActionBarCustomView setBackBtnOnClickListener(OnClickListener listener) {
        tvBackBtn.setOnClickListener(listener);
        return this;
    }

    private void showBackBtn() {
        tvBackBtn.setVisibility(VISIBLE);
    }

    /**
     * Because the listener is cleared here, a back listener must be attached after the status,
     * e.g. setActionBarStatus(L_BACK).setBackBtnOnClickListener(l).
     */
    private void hideBackBtn() {
        tvBackBtn.setVisibility(GONE);
        tvBackBtn.setOnClickListener(null);
    }

    public ActionBarCustomView setMenuBtnOnClickListener(OnClickListener listener) {
        tvMenuBtn.setOnClickListener(listener);
        return this;
    }

    private void showMenuBtn() {
        tvMenuBtn.setVisibility(VISIBLE);
    }

    private void hideMenuBtn() {
        tvMenuBtn.setVisibility(GONE);
        tvMenuBtn.setOnClickListener(null);
    }

    public ActionBarCustomView setFilterBtnOnClickListener(OnClickListener listener) {
        tvFilterBtn.setOnClickListener(listener);
        return this;
    }

    private void showFilterBtn() {
        tvFilterBtn.setVisibility(VISIBLE);
    }

    private void hideFilterBtn() {
        tvFilterBtn.setVisibility(GONE);
        tvFilterBtn.setOnClickListener(null);
    }

    public ActionBarCustomView setMapBtnOnClickListener(OnClickListener listener) {
        tvMapBtn.setOnClickListener(listener);
        return this;
    }

    private void showMapBtn() {
        tvMapBtn.setVisibility(VISIBLE);
    }

    private void hideMapBtn() {
        tvMapBtn.setVisibility(GONE);
        tvMapBtn.setOnClickListener(null);
    }

    /**
     * Hands the activity and the listener to the search view in one call. Unlike the five buttons
     * above, hideSearchView does not clear them.
     */
    public ActionBarCustomView setSearchViewOnSearchClickListener(SearchCustomView.OnSearchClickListener listener, Activity activity) {
        scvSearch.setActivity(activity);
        scvSearch.setOnSearchClickListener(listener);
        return this;
    }

    private void showSearchView() {
        scvSearch.setVisibility(VISIBLE);
    }

    private void hideSearchView() {
        scvSearch.setVisibility(GONE);
    }

    public ActionBarCustomView setShareBtnOnClickListener(OnClickListener listener) {
        tvShareBtn.setOnClickListener(listener);
        return this;
    }

    private void showShareBtn() {
        tvShareBtn.setVisibility(VISIBLE);
    }

    private void hideShareBtn() {
        tvShareBtn.setVisibility(GONE);
        tvShareBtn.setOnClickListener(null);
    }

    // Complete Button
    public ActionBarCustomView setCompleteBtnOnClickListener(OnClickListener listener) {
        tvCompleteBtn.setOnClickListener(listener);
        return this;
    }

    private void showCompleteBtn() {
        tvCompleteBtn.setVisibility(VISIBLE);
    }

    /**
     * Only hides. The listener from setCompleteBtnOnClickListener survives a status change, and
     * the same holds for the delete, skip, save, add, report, next and commit buttons.
     */
    private void hideCompleteBtn() {
        tvCompleteBtn.setVisibility(GONE);
    }

    // delete Button
    public ActionBarCustomView setDeleteBtnOnClickListener(OnClickListener listener) {
        tvDeleteBtn.setOnClickListener(listener);
        return this;
    }

    private void showDeleteBtn() {
        tvDeleteBtn.setVisibility(VISIBLE);
    }

    private void hideDeleteBtn() {
        tvDeleteBtn.setVisibility(GONE);
    }

    // Skip Button
    public ActionBarCustomView setSkipBtnOnClickListener(OnClickListener listener) {
        tvSkipBtn.setOnClickListener(listener);
        return this;
    }

    private void showSkipBtn() {
        tvSkipBtn.setVisibility(VISIBLE);
    }

    private void hideSkipBtn() {
        tvSkipBtn.setVisibility(GONE);
    }

    // Save Button
    public ActionBarCustomView setSaveBtnOnClickListener(OnClickListener listener) {
        tvSaveBtn.setOnClickListener(listener);
        return this;
    }

    private void showSaveBtn() {
        tvSaveBtn.setVisibility(VISIBLE);
    }

    private void hideSaveBtn() {
        tvSaveBtn.setVisibility(GONE);
    }

    // Add Button
    public ActionBarCustomView setAddBtnOnClickListener(OnClickListener listener) {
        tvAddBtn.setOnClickListener(listener);
        return this;
    }

    private void showAddBtn() {
        tvAddBtn.setVisibility(VISIBLE);
    }

    private void hideAddBtn() {
        tvAddBtn.setVisibility(GONE);
    }

    // Report Button
    public ActionBarCustomView setReportBtnOnClickListener(OnClickListener listener) {
        tvReportBtn.setOnClickListener(listener);
        return this;
    }

    private void showReportBtn() {
        tvReportBtn.setVisibility(VISIBLE);
    }

    private void hideReportBtn() {
        tvReportBtn.setVisibility(GONE);
    }

    // Next Button
    public ActionBarCustomView setNextBtnOnClickListener(OnClickListener listener) {
        tvNextBtn.setOnClickListener(listener);
        return this;
    }

    private void showNextBtn() {
        tvNextBtn.setVisibility(VISIBLE);
    }

    private void hideNextBtn() {
        tvNextBtn.setVisibility(GONE);
    }

    // Commit Button
    public ActionBarCustomView setCommitBtnOnClickListener(OnClickListener listener) {
        tvCommitBtn.setOnClickListener(listener);
        return this;
    }

    private void showCommitBtn() {
        // Writes a verbose log entry under the tag "Json" each time the commit button is revealed.
        Log.v("Json","showCommitBtn");
        tvCommitBtn.setVisibility(VISIBLE);
    }

    private void hideCommitBtn() {
        tvCommitBtn.setVisibility(GONE);
    }

    // space left Button
    private void hideSpaceLeftBtn() {
        tvSpaceLeftBtn.setVisibility(GONE);
    }

    private void showSpaceLeftBtn() {
        // INVISIBLE keeps the spacer's layout space while drawing nothing, whereas GONE in the
        // hide method removes that space.
        tvSpaceLeftBtn.setVisibility(INVISIBLE);
    }

    // space right Button
    private void hideSpaceRightBtn() {
        tvSpaceRightBtn.setVisibility(GONE);
    }

    private void showSpaceRightBtn() {
        tvSpaceRightBtn.setVisibility(INVISIBLE);
    }

}
