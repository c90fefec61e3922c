/*
 * Generic host screen that shows one fragment chosen by the int "type" extra, which defaults to
 * NEW_PROJECT, and passes int or string extras on to that fragment as arguments. Fragments can
 * then replace the content through switchContent, which adds to the back stack, or changeContent,
 * which does not. Back pops the whole back stack at once and closes the screen only when nothing
 * was popped. A fragment can hand a Serializable to setObj, and finish returns it as a RESULT_OK
 * extra.
 */
package com.albevex.app.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.albevex.app.R;
import com.albevex.app.module.chat.ChatListFragment;
import com.albevex.app.module.event.EventDetailsFragment;
import com.albevex.app.module.other.AboutPageFragment;
import com.albevex.app.module.other.FeedbackFragment;
import com.albevex.app.module.other.ForgetPasswordFragment;
import com.albevex.app.module.people.FriendListFragment;
import com.albevex.app.module.people.PeopleProfileFragment;
import com.albevex.app.module.profile.ModifyMyProfileFragment;
import com.albevex.app.module.project.AddIdeaFragment;
import com.albevex.app.module.project.ProjectDetailsFragment;
import com.albevex.app.module.project.ProjectListFragment;
import com.albevex.app.module.register.RegisterMobilePhoneFragment;
import com.albevex.app.widget.ActionBarCustomView;

import java.io.Serializable;

public class CommonFragmentActivity extends NormalBaseActivity {

	/**
	 * Keys shared by the launching intents and the fragment arguments built below.
	 */
	public static String KEY = "type";
	public static String EXTRA_INT_KEY = "extra_int_value";
	public static String EXTRA_STRING_KEY = "extra_string_value";
	public static String EXTRA_OBJ_KEY = "extra_obj_value";

	/**
	 * Type codes for the KEY extra; FINISH_PROJECT, PROJECT_MODIFY_BASIC, CHANGE_PSD,
	 * SEARCH_PROJECT and SEARCH_PEOPLE have no branch in onCreate, so those types show no
	 * fragment.
	 */
	public static int NEW_PROJECT = 1;
	public static int FINISH_PROJECT = 2;
	public static int PROJECT_MAIN_PAGE = 3;
	public static int PROJECT_MODIFY_BASIC = 4;
	public static int PROFILE_FRAGMENT = 5;
	public static int FORGET_PASSWORD = 7;
	public static int CHANGE_PSD = 9;
	public static int EVENT_DETAILS_PAGE = 10;
	public static int REG_INPUT_PHONE = 11;
	public static int MY_FRIEND_LIST = 12;
	public static int MY_PROJECT_LIST = 13;
	public static int FEED_BACK = 14;
	public static int BASIC_INFO = 17;
	public static int ABOUT_PAGE = 20;
	public static int SMS_LIST_PAGE = 21;
	public static int SEARCH_PROJECT = 22;
	public static int SEARCH_PEOPLE = 23;
	private ActionBarCustomView abcvActionBar;
	int type = NEW_PROJECT;
	private Serializable obj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			this.type = intent.getIntExtra(KEY, NEW_PROJECT);
		}
		Fragment mContent = null;
		if (type == NEW_PROJECT) {
			mContent = new AddIdeaFragment();
		} else if (type == PROJECT_MAIN_PAGE) {
			// The project id defaults to -1 when absent and is passed on under the same key.
			int intExtra = intent.getIntExtra(EXTRA_INT_KEY, -1);
			mContent = new ProjectDetailsFragment();
			Bundle b = new Bundle();
			b.putInt(EXTRA_INT_KEY, intExtra);
			mContent.setArguments(b);
		} else if (type == PROFILE_FRAGMENT) {
			// The int extra defaults to 0, and a string extra under EXTRA_STRING_KEY overrides it;
			// Integer.valueOf throws NumberFormatException if that text is not a number.
			Integer intigerExtra = intent.getIntExtra(EXTRA_INT_KEY, 0);
			// Some screens (comments, the QR scanner) give the user id as text.
			if (intent.hasExtra(EXTRA_STRING_KEY)) {
				intigerExtra = Integer.valueOf(intent.getStringExtra(EXTRA_STRING_KEY));
			}
			mContent = new PeopleProfileFragment();
			Bundle b = new Bundle();
			b.putInt(EXTRA_INT_KEY, intigerExtra);
			mContent.setArguments(b);
		} else if (type == FEED_BACK) {
			mContent = new FeedbackFragment();
		} else if (type == FORGET_PASSWORD) {
			mContent = new ForgetPasswordFragment();
		} else if (type == MY_PROJECT_LIST) {
			mContent = new ProjectListFragment();
			Bundle bd = new Bundle();
			// Forwarded under ProjectListFragment.TYPE_KEY rather than EXTRA_INT_KEY.
			int extraValue = intent.getIntExtra(EXTRA_INT_KEY, -1);
			bd.putInt(ProjectListFragment.TYPE_KEY, extraValue);
			mContent.setArguments(bd);
		} else if (type == BASIC_INFO) {
			mContent = new ModifyMyProfileFragment();
		} else if (type == EVENT_DETAILS_PAGE) {
			mContent = new EventDetailsFragment();
			int intigerExtra = intent.getIntExtra(EXTRA_INT_KEY, -1);
			Bundle b = new Bundle();
			b.putInt(EXTRA_INT_KEY, intigerExtra);
			mContent.setArguments(b);
		} else if (type == REG_INPUT_PHONE) {
			mContent = new RegisterMobilePhoneFragment();
		} else if (type == MY_FRIEND_LIST) {
			mContent = new FriendListFragment();
		}else if (type==ABOUT_PAGE) {
			mContent=new AboutPageFragment();
		} else if(type==SMS_LIST_PAGE){
			mContent=new ChatListFragment();
		}
		
		// The layout must be set before the transaction so that content_frame exists; with a type
		// that matches no branch the frame stays empty.
		setContentView(R.layout.activity_common_fragment);
		if (mContent != null)
			getFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
	}

	public void initActionBar() {
		abcvActionBar = getActionBarCustomView();
	}

	@Override
	public void switchContent(Fragment fragment) {
		switchContent(fragment, true);
	}

	public void changeContent(Fragment fragment) {
		switchContent(fragment, false);
	}

	/**
	 * Animations are right_in and left_out going forward, and left_in and right_out when popping;
	 * with isBack the new fragment is added to the back stack so Back can return.
	 */
	public void switchContent(Fragment fragment, boolean isBack) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.animator.right_in, R.animator.left_out, R.animator.left_in, R.animator.right_out);
		transaction.replace(R.id.content_frame, fragment);
		if (isBack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	@Override
	public boolean preProceed() {
		return popFragment();
	}

	@Override
	public void onBackPressed() {
		if (!preProceed()) {
			finish();
		}

	}

	public boolean popFragment() {
		boolean isPop = false;
		FragmentManager fm = getFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so after two
			// switchContent calls a single Back returns straight to the first fragment.
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			isPop = true;
		}
		return isPop;

	}

	public void setObj(Serializable obj) {
		this.obj = obj;
	}

	@Override
	public void finish() {
		// A result is set only when a fragment supplied an object; otherwise the result is left
		// unchanged.
		if (obj != null) {
			Intent it = new Intent();
			it.putExtra(EXTRA_OBJ_KEY, obj);
			setResult(RESULT_OK, it);
		}
		super.finish();
		overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
	}

}
