/*
 * Drives a form that either creates a new project ("idea") or edits an existing one, picked by the
 * id passed in the arguments: zero means create, any other value means edit. In edit mode the
 * current details are fetched and copied into the views and the backing fields. The complete
 * button then sends the fields with a PUT, and a newly chosen cover is uploaded at once. In create
 * mode the next button posts all fields together with a cover file that must exist. Each picker
 * writes both its label and an m-prefixed field, and validation and requests read those fields,
 * not the labels.
 */
package com.albevex.app.module.project;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.bean.ProjectBean;
import com.albevex.app.bean.ProjectDetailsBean;
import com.albevex.app.module.editor.EditorActivity;
import com.albevex.app.module.editor.IndustryFieldEditorFragment;
import com.albevex.app.module.editor.PictureBaseFragment;
import com.albevex.app.module.profile.ModifyAvatarActivity;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.ui.CityPicker;
import com.albevex.app.ui.CityPickerDialog;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class AddIdeaFragment extends PictureBaseFragment {

	/**
	 * Argument key for the action bar title; init falls back to a built-in title when it is
	 * absent.
	 */
	public static final String ADD_IDEA_TITLE = "add_idea_title";
	/**
	 * Argument key for the id of the project to edit; absent or 0 selects create mode.
	 */
	public static final String ADD_IDEA_ID = "add_idea_id";
	/**
	 * Request code for the areas editor, checked in onActivityResult.
	 */
	public static final int MODIFY_INDUSTRY_FIELD = 7;
	private TextView tvPhase;
	private TextView tvLocation;
	private EditText etName;
	private EditText etDesc;
	private TextView tvAreas;
	private EditText etUrl;
	private TextView tvInvestment;
	private TextView tvTeamMember;
	private View vStatus;
	private View vLocation;
	private View vField;
	private View vMoney;
	private View vTeamMember;
	private View vAvatar;
	private TextView tvIcon;
	private ImageLoadView ivAvatar;
	private AsyncHttp mAsyncHttp;
	private RequestParams mParams;
	/**
	 * Parsed server details, set only by setIdea in edit mode.
	 */
	private ProjectDetailsBean mIdeaBean;
	/**
	 * Holds 0 in create mode; every mode check in this class compares against 0.
	 */
	private Integer mIdeaID;
	private String mTitle;
	/**
	 * These selection fields are what checkIdea validates and what the requests send; the
	 * TextViews only display them.
	 */
	private String mPhase;
	private String mProvince;
	private String mCity;
	private String mTeamMember;
	private String mAreas;
	private String mInvestment;
	/**
	 * Cover chosen by the user; in create mode it is kept until createIdea attaches it.
	 */
	private File mAvatarFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One client per fragment instance, shared by the fetch, update, cover and create
		// requests.
		mAsyncHttp = new AsyncHttp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_idea, container, false);
		tvPhase = (TextView) view.findViewById(R.id.et_status);
		tvLocation = (TextView) view.findViewById(R.id.et_location);
		etName = (EditText) view.findViewById(R.id.et_name);
		etDesc = (EditText) view.findViewById(R.id.et_details);
		tvAreas = (TextView) view.findViewById(R.id.et_field);
		etUrl = (EditText) view.findViewById(R.id.et_link);
		tvInvestment = (TextView) view.findViewById(R.id.et_money);
		tvTeamMember = (TextView) view.findViewById(R.id.et_team_member);
		vStatus = view.findViewById(R.id.rl_status_frame);
		vLocation = view.findViewById(R.id.rl_location_frame);
		vField = view.findViewById(R.id.rl_field_frame);
		vMoney = view.findViewById(R.id.rl_money_frame);
		vTeamMember = view.findViewById(R.id.rl_team_member_frame);
		vAvatar = view.findViewById(R.id.rl_avatar_frame);
		tvIcon = (TextView) view.findViewById(R.id.tv_idea_info);
		ivAvatar = (ImageLoadView) view.findViewById(R.id.iv_avatar);
		// init must run first because initActionBar reads mIdeaID and mTitle, which init sets.
		init();
		initActionBar();
		return view;
	}

	private void init() {
		// The fragment requires arguments; a missing bundle would throw here.
		Bundle bundle = getArguments();
		mTitle = bundle.getString(ADD_IDEA_TITLE, "创建项目");
		mIdeaID = bundle.getInt(ADD_IDEA_ID, 0);
		setImage(ivAvatar);
		vLocation.setOnClickListener(mListener);
		vMoney.setOnClickListener(mListener);
		vField.setOnClickListener(mListener);
		vStatus.setOnClickListener(mListener);
		vTeamMember.setOnClickListener(mListener);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_idea_info);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its intrinsic size first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		tvIcon.setCompoundDrawables(null, drawable, null, null);
		tvIcon.setTextColor(getResources().getColor(R.color.orange));
		vAvatar.setOnClickListener(mListener);
		// Only edit mode loads existing values; create mode starts with every field empty.
		if (mIdeaID != 0) {
			updateIdea();
		}
	}

	private void updateIdea() {
		// GETs the project by id with the account token; the progress dialog opened in onStart is
		// closed on both success and failure.
		mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_IDEA_DETAILS, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				Utils.showProgressDialog(getActivity(), "请稍后...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				Utils.hideProgressDialog();
				setIdea(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				Utils.hideProgressDialog();
				// On failure the error body is reported and the form stays empty.
				Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
			}
		}, mIdeaID, mAccount.getAccess_token());
	}

	/**
	 * Each value goes to both its view and its backing field, so unchanged values still pass
	 * checkIdea and get sent back by modifyIdea. Name, description and url need no field because
	 * they are read back from their EditTexts.
	 */
	private void setIdea(String content) {
		Gson gson = new Gson();
		mIdeaBean = gson.fromJson(content, ProjectDetailsBean.class);
		etName.setText(mIdeaBean.getIdea().getTitle());
		tvAreas.setText(mIdeaBean.getIdea().getAreasString());
		mAreas = mIdeaBean.getIdea().getAreasString();
		// The label shows the server's combined location, while province and city are stored
		// separately for validation and sending.
		tvLocation.setText(mIdeaBean.getIdea().getLocation());
		mCity = mIdeaBean.getIdea().getCity();
		mProvince = mIdeaBean.getIdea().getProvince();
		tvInvestment.setText(mIdeaBean.getIdea().getInvestment());
		mInvestment = mIdeaBean.getIdea().getInvestment();
		tvPhase.setText(mIdeaBean.getIdea().getPhase());
		mPhase = mIdeaBean.getIdea().getPhase();
		tvTeamMember.setText(mIdeaBean.getIdea().getTeam_members());
		mTeamMember = mIdeaBean.getIdea().getTeam_members();
		etDesc.setText(mIdeaBean.getIdea().getDescription());
		etUrl.setText(mIdeaBean.getIdea().getUrl());
		// Only the remote cover URL is shown; mAvatarFile stays null until the user picks a new
		// image.
		ivAvatar.setImgUrl(mIdeaBean.getIdea().getMedium_cover_url());
	}

	// 重新显示时，刷新actionbar里的title和点击按钮
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The null check skips the refresh while the fragment is detached from its activity.
		if (getActivity() != null && !isHidden()) {
			initActionBar();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is used only for this request code with EDITOR_OK. A null intent leaves the
		// current areas unchanged.
		if (requestCode == MODIFY_INDUSTRY_FIELD && resultCode == EditorActivity.EDITOR_OK && data != null) {
			// If the extra is missing, mAreas becomes null and checkIdea then rejects the form.
			mAreas = data.getStringExtra("industry_field_content");
			tvAreas.setText(mAreas);
		}
	}

	/**
	 * One listener serves every row and dispatches on the clicked view id.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_location_frame: {
				CityPickerDialog dig = new CityPickerDialog(getActivity(), new CityPickerDialog.OnCitySetListener() {

					@Override
					public void onCitySet(CityPicker view, String province, String city) {
						mProvince = province;
						mCity = city;
						// Example: province "A" and city "B" show as "A B"; checkIdea tests the
						// two fields, not this text.
						tvLocation.setText(province + " " + city);
					}
				});
				dig.setTitle("请选择城市");
				dig.show();
			}
				break;
			case R.id.rl_money_frame:
				new AlertDialog.Builder(getActivity()).setTitle("请选择目前投资").setItems(R.array.project_investment_str, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The array is read again at click time; which indexes it in the same
						// order the dialog listed it from the same resource.
						mInvestment = getResources().getStringArray(R.array.project_investment_str)[which];
						tvInvestment.setText(mInvestment);
						dialog.dismiss();
					}
				}).create().show();
				break;
			case R.id.rl_team_member_frame:
				new AlertDialog.Builder(getActivity()).setTitle("请选择目前规模").setItems(R.array.project_team_members, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTeamMember = getResources().getStringArray(R.array.project_team_members)[which];
						tvTeamMember.setText(mTeamMember);
						dialog.dismiss();
					}
				}).create().show();
				break;
			case R.id.rl_field_frame: {
				Intent intent = new Intent();
				// The editor activity uses editor_type to choose which editor to show, and
				// editor_extra to carry that editor's arguments.
				intent.putExtra("editor_type", "industry_editor_type");
				Bundle bundle = new Bundle();
				bundle.putInt(IndustryFieldEditorFragment.INDUSTRY_FIELD_TYPE, IndustryFieldEditorFragment.ADD_IDEA);
				// Passes the current areas so the editor opens with them; the result comes back
				// through onActivityResult under MODIFY_INDUSTRY_FIELD.
				bundle.putString("industry_field_content", mAreas);
				bundle.putString("industry_field_title", "行业领域");
				intent.putExtra("editor_extra", bundle);
				intent.setClass(getActivity(), EditorActivity.class);
				startActivityForResult(intent, MODIFY_INDUSTRY_FIELD);
				// Called right after starting the activity so the slide animation applies to this
				// transition.
				getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
			}
				break;
			case R.id.rl_status_frame:
				new AlertDialog.Builder(getActivity()).setTitle("请选择目前阶段").setItems(R.array.project_phase, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPhase = getResources().getStringArray(R.array.project_phase)[which];
						tvPhase.setText(mPhase);
						dialog.dismiss();
					}
				}).create().show();
				break;
			case R.id.rl_avatar_frame: {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ModifyAvatarActivity.class);
				// Uses the parent's CHOOSE_SOURCE request code for picking the cover.
				startActivityForResult(intent, CHOOSE_SOURCE);
				getActivity().overridePendingTransition(R.anim.anim_activity_up, R.anim.anim_activity_down);
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void updateAvatar(File file) {
		mAvatarFile = file;
		if (mIdeaID != 0) {
			modifyAvatar();
		}
	}

	private void modifyAvatar() {
		// A fresh params object per request, so values from an earlier request are not carried
		// over.
		mParams = new RequestParams();
		mParams.add("private_token", mAccount.getAccess_token());
		if (mAvatarFile != null && mAvatarFile.exists()) {
			try {
				// put can throw FileNotFoundException; it is only printed, and the request still
				// goes out without a cover.
				mParams.put("cover", mAvatarFile);
				mParams.add("original_filename", mAvatarFile.getName());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (mIdeaID == 0) {
			Utils.makeToast(getActivity(), "请设置项目封面");
			return;
		}
		// POSTs the cover for this project id; the success toast tells the user the cover was
		// saved.
		mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_MODIFY_IDEA_AVATAR, mParams, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				Utils.showProgressDialog(getActivity(), "请稍后...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				Utils.hideProgressDialog();
				Utils.makeToast(getActivity(), "封面修改成功");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
				Utils.hideProgressDialog();
			}
		}, mIdeaID);
	}

	private void initActionBar() {
		// Edit mode gets a complete button that saves changes, and create mode gets a next button
		// that creates the project.
		if (mIdeaID != 0) {
			getActionBarCustomView().setTitle(mTitle).setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_COMPLETE).setBackBtnOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			}).setCompleteBtnOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Validation must pass before the PUT; a failed check has already shown its
					// toast.
					if (checkIdea()) {
						modifyIdea();
					}
				}
			});
		} else {
			getActionBarCustomView().setTitle(mTitle).setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK_R_NEXT).setBackBtnOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			}).setNextBtnOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same validation as edit mode, but then createIdea, which also requires a
					// cover.
					if (checkIdea()) {
						createIdea();
					}
				}
			});
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown. For example, with a name
	 * filled in but no city, the location toast appears and false is returned. The url is never
	 * required.
	 */
	private boolean checkIdea() {
		boolean result = false;
		if (TextUtils.isEmpty(etName.getText().toString())) {
			Utils.makeToast(getActivity(), "请输入项目名称");
		} else if (TextUtils.isEmpty(mProvince) || TextUtils.isEmpty(mCity)) {
			Utils.makeToast(getActivity(), "请输入项目地点");
		} else if (TextUtils.isEmpty(etDesc.getText().toString())) {
			Utils.makeToast(getActivity(), "请输入项目简介");
		} else if (TextUtils.isEmpty(mAreas)) {
			Utils.makeToast(getActivity(), "请输入所在领域");
		} else if (TextUtils.isEmpty(mInvestment)) {
			Utils.makeToast(getActivity(), "请输入目前投资");
		} else if (TextUtils.isEmpty(mPhase)) {
			Utils.makeToast(getActivity(), "请输入目前阶段");
		} else if (TextUtils.isEmpty(mTeamMember)) {
			Utils.makeToast(getActivity(), "请输入目前规模");
		} else {
			result = true;
		}
		return result;
	}

	private void modifyIdea() {
		// Sends the same fields as createIdea except the cover, which in edit mode goes separately
		// through modifyAvatar.
		mParams = new RequestParams();
		mParams.add("investment", mInvestment);
		mParams.add("title", etName.getText().toString());
		mParams.add("url", etUrl.getText().toString());
		mParams.add("areas", mAreas);
		mParams.add("team_members", mTeamMember);
		mParams.add("phase", mPhase);
		mParams.add("description", etDesc.getText().toString());
		mParams.add("province", mProvince);
		mParams.add("city", mCity);
		mParams.add("private_token", mAccount.getAccess_token());
		// PUT addressed by mIdeaID.
		mAsyncHttp.putRequest(AsyncHttp.RequestType.PUT_MODIFY_IDEA, mParams, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				Utils.showProgressDialog(getActivity(), "请稍后...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				Utils.hideProgressDialog();
				Intent intent = new Intent();
				((IdeaActivity) getActivity()).saveContent(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
				Utils.hideProgressDialog();
			}
		}, mIdeaID);
	}

	private void createIdea() {
		// Params are built before the cover check, so a missing cover discards them without
		// sending anything.
		mParams = new RequestParams();
		mParams.add("investment", mInvestment);
		mParams.add("title", etName.getText().toString());
		mParams.add("url", etUrl.getText().toString());
		mParams.add("areas", mAreas);
		mParams.add("team_members", mTeamMember);
		mParams.add("phase", mPhase);
		mParams.add("description", etDesc.getText().toString());
		mParams.add("province", mProvince);
		mParams.add("city", mCity);
		mParams.add("private_token", mAccount.getAccess_token());
		// A cover is mandatory when creating: without an existing file the user is prompted and no
		// request is made.
		if (mAvatarFile != null && mAvatarFile.exists()) {
			try {
				mParams.put("cover", mAvatarFile);
				mParams.add("original_filename", mAvatarFile.getName());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Utils.makeToast(getActivity(), "请设置项目封面");
			return;
		}
		mAsyncHttp.postRequest(AsyncHttp.RequestType.POST_ADD_IDEA, mParams, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				Utils.showProgressDialog(getActivity(), "请稍后...");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				Utils.hideProgressDialog();
				Gson gson = new Gson();
				ProjectBean bean = gson.fromJson(responseBody, ProjectBean.class);
				// Only status 201 continues to the next step; any other success code just closes
				// the progress dialog.
				if (statusCode == 201) {
					Utils.makeToast(getActivity(), "项目已创建，请完善相关资料");
					Intent intent = new Intent();
					intent.setClass(getActivity(), IdeaActivity.class);
					intent.putExtra("idea_type", "idea_require_type");
					Bundle bundle = new Bundle();
					bundle.putString("idea_require_title", "项目人员需求");
					// The new project's server id is passed in the bundle of the IdeaActivity it
					// opens, with idea_type set to idea_require_type.
					bundle.putInt("idea_require_id", bean.getServer_id());
					intent.putExtra("idea_extra", bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.anim_activity_right_in, R.anim.anim_activity_left_out);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				// The error body is reported and the form keeps its values, so the user can retry.
				Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
				Utils.hideProgressDialog();
			}
		});
	}
}
