/*
 * Picks one of three registration fragments from the string extra under REGISTER_TYPE and shows it
 * in the content frame of the editor layout. The bundle under REGISTER_EXTRA is handed to the
 * chosen fragment as its arguments, so callers pass each fragment's inputs through that one extra.
 */
package com.albevex.app.module.register;

import android.os.Bundle;

import com.albevex.app.R;
import com.albevex.app.activity.BaseActivity;
import com.albevex.app.module.BaseFragment;

public class RegisterActivity extends BaseActivity {
    public static final String REGISTER_TYPE = "register_type";
    public static final String REGISTER_EXTRA = "register_extra";

    public static final String REGISTER_MOBILE_PHONE = "register_mobile_phone";
    public static final String REGISTER_PROFILE = "register_profile";
    public static final String REGISTER_POLICY = "register_policy";

    BaseFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        // The type extra must be present, since equals is called on it directly; constants are
        // compared by value, not by reference.
        String type = getIntent().getStringExtra(REGISTER_TYPE);
        if (type.equals(REGISTER_MOBILE_PHONE)){
            mFragment = new RegisterMobilePhoneFragment();
            Bundle bundle = getIntent().getBundleExtra(REGISTER_EXTRA);
            mFragment.setArguments(bundle);
        }else if (type.equals(REGISTER_PROFILE)){
            mFragment = new RegisterProfileFragment();
            Bundle bundle = getIntent().getBundleExtra(REGISTER_EXTRA);
            mFragment.setArguments(bundle);
        }else if (type.equals(REGISTER_POLICY)){
            mFragment = new RegisterPolicyFragment();
            Bundle bundle = getIntent().getBundleExtra(REGISTER_EXTRA);
            mFragment.setArguments(bundle);
        }
        // The layout is set before the transaction so that content_frame exists when the fragment
        // replaces into it.
        setContentView(R.layout.activity_editor);
        // A type matching none of the three constants leaves mFragment null, and the screen shows
        // the bare layout with no fragment.
        if (mFragment != null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, mFragment).commit();
        }

    }
}
