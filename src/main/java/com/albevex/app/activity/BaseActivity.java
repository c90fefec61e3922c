package com.albevex.app.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import com.albevex.app.widget.ActionBarCustomView;

/**
 * Base for the screens with the app's own action bar: the platform ActionBar shows only the
 * custom view, which the activity and its fragments set up through getActionBarCustomView().
 */
public class BaseActivity extends Activity {

    private ActionBarCustomView abcvActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Made first: super.onCreate attaches the fragments a recreated screen restores, and they
        // read it then.
        abcvActionBar = new ActionBarCustomView(this);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the default title and home icon are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(abcvActionBar.getView(), new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    public ActionBarCustomView getActionBarCustomView() {
        return abcvActionBar;
    }
}
