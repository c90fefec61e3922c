/*
 * Hosts one editor screen, chosen by the string extra EDITOR_TYPE, with each supported type mapped
 * to a fragment class. The bundle under EDITOR_EXTRA becomes that fragment's arguments, and the
 * fragment is placed into the content frame once the layout is set. Fragments report edits by
 * calling saveContent, which returns their intent to the caller with result code EDITOR_OK and
 * closes the activity.
 */
package com.albevex.app.module.editor;

import android.content.Intent;
import android.os.Bundle;

import com.albevex.app.R;
import com.albevex.app.activity.BaseActivity;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.module.profile.ImproveMyProfileFragment;

public class EditorActivity extends BaseActivity {
    /**
     * Intent extra key whose value must equal one of the type constants below to choose the
     * fragment.
     */
    public static final String EDITOR_TYPE = "editor_type";
    public static final String IMPROVE_MY_PROFILE_TYPE = "improve_my_profile";
    // 选择所在行业领域
    public static final String INDUSTRY_EDITOR_TYPE = "industry_editor_type";
    public static final String WORK_EXPERIENCE_EDITOR_TYPE = "work_experience_editor_type";
    // 查看工作经历
    public static final String SEE_WORK_EXPERIENCE_EDITOR_TYPE = "see_work_experience_editor_type";
    public static final String EDUCATION_EXPERIENCE_EDITOR_TYPE = "education_experience_editor_type";
    public static final String SEE_EDUCATION_EXPERIENCE_EDITOR_TYPE = "see_education_experience_editor_type";

    public static final String SINGLE_EDITOR_TYPE = "single_editor_type";
    public static final String MULTI_EDITOR_TYPE = "multi_editor_type";
    public static final String PASSWORD_EDITOR_TYPE = "password_editor_type";
    public static final String BIND_MOBILE_EDITOR_TYPE = "bind_mobile_editor_type";
    public static final String SKILL_EDITOR_TYPE = "skill_editor_type";
    public static final String PEOPLE_BIO_TYPE = "people_bio_type";
    public static final String VERIFY_EMAIL_TYPE = "verify_email_type";


    public static final String PREFERENCE_TYPE = "preference_type";
    /**
     * Key of the bundle forwarded unchanged to the chosen fragment as its arguments, for example
     * the title BindMobileEditorFragment reads.
     */
    public static final String EDITOR_EXTRA = "editor_extra";

    /**
     * Result code that saveContent returns, so a caller can tell a saved edit from a plain Back.
     */
    public static final int EDITOR_OK = 100;

    private BaseFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // The type extra must be present, since equals is called on it directly; a value matching
        // no branch leaves mFragment null.
        String type = getIntent().getStringExtra(EDITOR_TYPE);
        if (type.equals(SINGLE_EDITOR_TYPE)) {
            mFragment = new SingleEditorFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        } else if (type.equals(PASSWORD_EDITOR_TYPE)) {
            mFragment = new PasswordEditorFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        } else if (type.equals(INDUSTRY_EDITOR_TYPE)) {
            mFragment = new IndustryFieldEditorFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        } else if (type.equals(BIND_MOBILE_EDITOR_TYPE)) {
            mFragment = new BindMobileEditorFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        } else if (type.equals(SEE_WORK_EXPERIENCE_EDITOR_TYPE)) {
            mFragment = new SeeWorkExperienceFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        } else if (type.equals(WORK_EXPERIENCE_EDITOR_TYPE)) {
            mFragment = new WorkExperienceEditorFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        } else if (type.equals(SEE_EDUCATION_EXPERIENCE_EDITOR_TYPE)) {
            mFragment = new SeeEducationExperienceFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        } else if (type.equals(EDUCATION_EXPERIENCE_EDITOR_TYPE)) {
            mFragment = new EducationExperienceEditorFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        } else if (type.equals(SKILL_EDITOR_TYPE)) {
            mFragment = new SkillEditorFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        } else if (type.equals(PREFERENCE_TYPE)) {
            mFragment = new PreferenceFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        } else if (type.equals(IMPROVE_MY_PROFILE_TYPE)) {
            mFragment = new ImproveMyProfileFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        } else if (type.equals(MULTI_EDITOR_TYPE)) {
            mFragment = new MultiEditorFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        } else if (type.equals(PEOPLE_BIO_TYPE)) {
            mFragment = new PeopleBioFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        } else if (type.equals(VERIFY_EMAIL_TYPE)) {
            mFragment = new VerifyEmailFragment();
            Bundle bundle = getIntent().getBundleExtra(EDITOR_EXTRA);
            mFragment.setArguments(bundle);
        }

        // The layout is set after the choice, and with no fragment the content frame simply stays
        // empty.
        setContentView(R.layout.activity_editor);
        if (mFragment != null) {
            // Using replace means whatever the frame already holds gives way to the chosen
            // fragment.
            getFragmentManager().beginTransaction().replace(R.id.content_frame, mFragment).commit();
        }
    }

    /**
     * Called by the hosted fragments with their result data, such as BindMobileEditorFragment's
     * MOBILE_NUMBER extra; it sets EDITOR_OK and closes the screen.
     */
    public void saveContent(Intent intent) {
        setResult(EDITOR_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without setting a result here, so the caller does not receive
        // EDITOR_OK.
        finish();
    }
}
