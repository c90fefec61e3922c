/*
 * Keeps the user's profile in one shared instance and refreshes it from the server.
 * updateGlobalStatus takes the token from the cached profile, or else from the stored account of
 * the default login. It sends a profile refresh request only when a token was found. On success
 * the response JSON is parsed into a new ProfileBean that replaces the cached one, and a
 * NEW_STATUS broadcast is sent. The optional listener hears start, completion or failure.
 */
package com.albevex.app.bean;

import android.content.Intent;
import android.text.TextUtils;

import com.albevex.app.AlbevexContext;
import com.albevex.app.db.AccountDBTask;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.util.StorageHelper;
import com.albevex.app.util.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class GlobalProfile {
	private ProfileBean profile;
	/**
	 * Shared instance returned by getInstance; token lookup and updateContent read and write the
	 * profile through it.
	 */
	public static GlobalProfile info = new GlobalProfile();
	/**
	 * Set by the one-argument updateGlobalStatus and kept afterwards, so a later no-argument
	 * refresh still notifies the last listener given.
	 */
	private OnUpdateListener mListener;
	private AsyncHttp mAsyncHttp = new AsyncHttp();
	public static final String NEW_STATUS = "new push status";
	/**
	 * Raw body of the last successful refresh, kept next to the parsed profile.
	 */
	public String mDetailsString;

	public static GlobalProfile getInstance() {
		return info;
	}

	public ProfileBean getProfile() {
		return profile;
	}

	public void setProfile(ProfileBean profile) {
		this.profile = profile;
	}

	public void updateGlobalStatus(OnUpdateListener listener) {
		mListener = listener;
		updateGlobalStatus();
	}

	public void updateGlobalStatus() {

		String token = null;

		if (info.getProfile() != null) {
			token = info.getProfile().getToken();
		}
		// Falls back to the account saved for the default login uid when there is no cached
		// profile or its token is empty.
		if (TextUtils.isEmpty(token)) {
			Integer uid = StorageHelper.getDefaultLogin(AlbevexContext.getInstance());
			if (AccountDBTask.getAccount(uid) != null) {
				token = AccountDBTask.getAccount(uid).getAccess_token();
			}
		}
		// With no token from either source the method returns without a request or any listener
		// callback.
		if (!TextUtils.isEmpty(token)) {
			mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_REFRESH_MY_PROFILE, new TextHttpResponseHandler() {
				@Override
				public void onStart() {
					if (mListener != null) {
						mListener.onUpdateStart();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {

					mDetailsString = responseBody;

					updateContent(responseBody);
					if (mListener != null) {
						mListener.onUpdateComplete();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
					Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
					if (mListener != null) {
						mListener.onUpdateFailure();
					}
				}

			}, token);
		}

	}

	private void updateContent(String content) {
		Gson gson = new Gson();
		ProfileBean profile = gson.fromJson(content, ProfileBean.class);
		// The new profile replaces the cached one before the broadcast, so receivers of NEW_STATUS
		// read the new data.
		info.setProfile(profile);
		Intent intent = new Intent(NEW_STATUS);
		AlbevexContext.getInstance().sendBroadcast(intent);
	}

	public interface OnUpdateListener {
		public void onUpdateStart();

		public void onUpdateFailure();

		public void onUpdateComplete();
	}
}
