/*
 * An AlertDialog that shows a CityPicker inflated from dialog_city_picker. The positive button
 * passes the picker and its current province and city to the OnCitySetListener. The negative
 * button has no listener and just closes the dialog.
 */
package com.albevex.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.albevex.app.R;

public class CityPickerDialog extends AlertDialog implements DialogInterface.OnClickListener{
	/**
	 * Called without a null check in onClick, so a listener must be supplied.
	 */
	private final OnCitySetListener mCallBack;
	private CityPicker mCityPicker;

	public CityPickerDialog(Context context,OnCitySetListener callBack) {
		super(context,0);
		mCallBack = callBack;
		Context themeContext = getContext();
		setButton(AlertDialog.BUTTON_POSITIVE, "确定", this);
		setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
		setIcon(0);
		LayoutInflater inflater = (LayoutInflater)themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCityPicker = (CityPicker)inflater.inflate(R.layout.dialog_city_picker, null);
		setView(mCityPicker);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mCityPicker != null) {
			// Relies on the picker having finished its background loading, because getProvince and
			// getCity read the pickers it fills.
			mCallBack.onCitySet(mCityPicker,mCityPicker.getProvince(),mCityPicker.getCity());
		}
	}


	public CityPicker getCityPicker(){
		return this.mCityPicker;
	}

	public interface OnCitySetListener {
		void onCitySet(CityPicker cityPicker, String province, String city);
	}


}
