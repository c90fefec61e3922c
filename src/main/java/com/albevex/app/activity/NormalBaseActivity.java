/*
 * Gives secondary screens a custom action bar whose back button first unwinds this activity's
 * fragment back stack and finishes the activity only when that stack is already empty;
 * switchContent swaps a fragment into content_frame without a back-stack entry.
 */
package com.albevex.app.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.albevex.app.R;
import com.albevex.app.widget.ActionBarCustomView;

public class NormalBaseActivity extends BaseActivity {

    public static final String CLOSE_NORMAL="close_normal_activity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
    }

    private void initActionBar() {
        getActionBarCustomView().setActionBarStatus(
                ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!preProceed()) {
                                    finish();
                                }
                            }
                        });
    }

    public boolean preProceed() {
        boolean result = true;
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        // A null name with POP_BACK_STACK_INCLUSIVE drops every entry at once: with three entries,
        // one press returns to the base content and returns true, and the next press finishes.
        if (count > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            result = false;
        }
        return result;
    }

    public void switchContent(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
