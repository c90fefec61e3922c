/*
 * Base fragment that loads the logged-in account from the local database on creation, keeps the
 * hosting BaseActivity's custom action bar and sends the user to profile screens. The profile
 * checks read progress values from GlobalProfile.info and treat 100 as complete.
 * changeToCompleteProfile either swaps in an edit fragment inside MainPageActivity or finishes the
 * current activity with a result code that names the missing step.
 */
package com.albevex.app.module;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.BaseActivity;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.activity.MainPageActivity;
import com.albevex.app.bean.AccountBean;
import com.albevex.app.bean.GlobalProfile;
import com.albevex.app.bean.UserDetail;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.module.profile.ModifyMyProfileFragment;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;

public class BaseFragment extends Fragment {

    /**
     * Null when no default login is stored or no row exists for that uid.
     */
    protected AccountBean mAccount;
    // 空数据html相关标记
    protected Spanned mEmptyText = Html.fromHtml("<font color='#00CD48'>未填写</font>");
    protected Spanned mEmptyTextNoClick = Html.fromHtml("<font color='#FA7D32'>未填写</font>");

    private ActionBarCustomView cvActionBar;
    public BaseFragment(){}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAccount();
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fetched again in onResume; the cast requires the host to be a BaseActivity.
        initActionBar();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    private void initActionBar() {
        cvActionBar = ((BaseActivity) getActivity()).getActionBarCustomView();
    }

    public ActionBarCustomView getActionBarCustomView() {
        return cvActionBar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the font from the window's root view down, not only to this fragment's view.
        Utils.setAppFont((ViewGroup) view.getRootView(), Utils.FONT, false);
    }


    /**
     * A null stored uid makes AccountDBTask return null, so mAccount becomes null.
     */
    protected void getAccount() {
        Integer uid = StorageHelper.getDefaultLogin( AlbevexContext.getInstance());
        mAccount = AccountDBTask.getAccount(uid);
    }

    /**
     * Depends on cvActionBar having been set by onAttach.
     */
    public void setTitle(int id) {
        cvActionBar.setTitle(id);
    }

    public void setTitle(String title) {
        cvActionBar.setTitle(title);
    }

    /**
     * 切换到个人资料页面
     */
    public void changeToProfile(Integer userId) {
        Activity activity = getActivity();
        // getActivity is null once detached, and then nothing happens; otherwise it opens
        // CommonFragmentActivity on its profile fragment with userId as the int extra.
        if (null != activity) {
            Intent intent = new Intent();
            intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, userId);
            intent.putExtra(CommonFragmentActivity.KEY, CommonFragmentActivity.PROFILE_FRAGMENT);
            intent.setClass(getActivity(), CommonFragmentActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
        }
    }

    /**
     * Both values must be at least 100. For example, profile 100 and resume 80 gives false.
     */
    public boolean checkProfileComplete() {
        boolean result;
        UserDetail user = GlobalProfile.info.getProfile().getUser();
        int resumeProgress = user.getResume_progress();
        int profileProgress = user.getProfile_progress();
        result = profileProgress >= 100 && resumeProgress >= 100;
        return result;
    }

    /**
     * 跳到完善个人信息页面
     */
    public boolean changeToCompleteProfile() {
        UserDetail user = GlobalProfile.info.getProfile().getUser();
        int resumeProgress = user.getResume_progress();
        int profileProgress = user.getProfile_progress();
        Activity activity = getActivity();
        // Resume is checked before profile, so result code 1 (resume) wins over 2 (profile). In
        // MainPageActivity an incomplete resume does nothing. The method returns true on every
        // path.
        if (resumeProgress < 100) {
            if (!(activity instanceof MainPageActivity)) {
                Intent intent = new Intent();
                intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, 1);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        } else if (profileProgress < 100) {
            if (activity instanceof MainPageActivity) {
                ((MainPageActivity) activity).switchContent(new ModifyMyProfileFragment());
            } else {
                Intent intent = new Intent();
                intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, 2);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
        return true;
    }

}
