/*
 * Runs the ZXing capture screen under a custom action bar whose back button finishes it, and
 * routes decoded URIs. Links containing albevexPrefix open CommonFragmentActivity on a user
 * profile or an idea, chosen by the last two path segments, and then the scanner closes; handleUri
 * does nothing with other text.
 */
package com.albevex.app.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.albevex.app.widget.ActionBarCustomView;
import com.google.zxing.client.android.CaptureActivity;

public class QRCodeScannerActivity extends CaptureActivity {

	private ActionBarCustomView abcvActionBar;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		init();
	}

	private void init() {
		//initActionBar
		ActionBar actionbar = this.getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		abcvActionBar = new ActionBarCustomView(this);
		actionbar.setCustomView(abcvActionBar.getView(), new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		abcvActionBar.setTitle("二维码扫描").setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
				.setBackBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				QRCodeScannerActivity.this.finish();
			}
		});
	}

	@Override
	public void handleUri(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			String albevexPrefix = "albevex.com/micro";
			if (uri.contains(albevexPrefix)) {
				// The action and id are the last two pieces: a path ending in /ideas/42?ref=x
				// gives action ideas and id 42, opening the idea page with the int 42. A users
				// link passes its id on as a string without a numeric check.
				String[] value =  uri.split("/");
				String action = value[value.length-2];
				// A query or fragment after the id is not part of it.
				String id = value[value.length-1].split("[?#]")[0];
				Intent intent = new Intent();
				intent.setClass(this, CommonFragmentActivity.class);
				if("users".equalsIgnoreCase(action)){
					intent.putExtra(CommonFragmentActivity.KEY, CommonFragmentActivity.PROFILE_FRAGMENT);
					intent.putExtra(CommonFragmentActivity.EXTRA_STRING_KEY, id);
					startActivity(intent);
				}else if("ideas".equalsIgnoreCase(action) && id.matches("\\d+")){
					intent.putExtra(CommonFragmentActivity.KEY,CommonFragmentActivity.PROJECT_MAIN_PAGE);
					// Only a numeric idea id opens the idea; another closes the scanner.
					intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, Integer.valueOf(id));
					startActivity(intent);
				}

				QRCodeScannerActivity.this.finish();
			}
		}
	}

}
