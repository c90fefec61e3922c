/*
 * Hosts the idea screens in one activity, choosing the fragment from the IDEA_TYPE string extra
 * and, for every type except completion, passing the IDEA_EXTRA bundle to it as arguments.
 * Fragments report success through saveContent, which sets IDEA_OK as the result and closes the
 * activity.
 */
package com.albevex.app.module.project;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.albevex.app.R;
import com.albevex.app.activity.BaseActivity;

public class IdeaActivity extends BaseActivity {
    public static final String IDEA_TYPE = "idea_type";
    public static final String IDEA_ADD_REQUIRE_TYPE = "idea_add_require_type";
    public static final String IDEA_REQUIRE_TYPE = "idea_require_type";
    public static final String IDEA_ADD_EQUITY_TYPE = "idea_add_equity_type";
    public static final String IDEA_ADD_COMPLETE_TYPE = "idea_add_complete_type";
    public static final String IDEA_ADD_TYPE = "idea_add_type";

    public static final String IDEA_EXTRA = "idea_extra";
    private Fragment mFragment;
    /**
     * Result code set by saveContent, which callers compare against to see that a fragment
     * finished successfully.
     */
    public static final int IDEA_OK = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        String type = getIntent().getStringExtra(IDEA_TYPE);
        if (type.equals(IDEA_ADD_REQUIRE_TYPE)) {
            mFragment = new AddIdeaEmployeeFragment();
            Bundle bundle = getIntent().getBundleExtra(IDEA_EXTRA);
            mFragment.setArguments(bundle);

        } else if (type.equals(IDEA_REQUIRE_TYPE)) {
            mFragment = new IdeaEmployeeFragment();
            Bundle bundle = getIntent().getBundleExtra(IDEA_EXTRA);
            mFragment.setArguments(bundle);

        } else if (type.equals(IDEA_ADD_EQUITY_TYPE)) {
            mFragment = new AddIdeaFundingFragment();
            Bundle bundle = getIntent().getBundleExtra(IDEA_EXTRA);
            mFragment.setArguments(bundle);

        } else if (type.equals(IDEA_ADD_COMPLETE_TYPE)) {
            // The completion screen is created without arguments, which matches how
            // AddIdeaFundingFragment starts it with only IDEA_TYPE.
            mFragment = new AddIdeaCompleteFragment();
        } else if (type.equals(IDEA_ADD_TYPE)) {
            mFragment = new AddIdeaFragment();
            Bundle bundle = getIntent().getBundleExtra(IDEA_EXTRA);
            mFragment.setArguments(bundle);
        }
        setContentView(R.layout.activity_idea);
        // An unrecognised type leaves the content frame empty. A fragment the system restored,
        // when the screen was recreated, stays with what the user entered.
        if (mFragment != null && getFragmentManager().findFragmentById(R.id.content_frame) == null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, mFragment).commit();
        }
    }

    /**
     * Called by fragments on success. The given intent goes back to the caller as result data
     * together with IDEA_OK.
     */
    public void saveContent(Intent intent) {
        setResult(IDEA_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes without calling setResult, so unless saveContent ran earlier the caller gets
        // the default cancelled result.
        finish();
    }
}
