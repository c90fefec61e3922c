/*
 * A two-column province and city selector built on NumberPickers. The constructor inflates the
 * layout, then parses the bundled city.plist on a background thread into a province list and a
 * parallel list of city lists. When parsing is done, initLayout is posted to the Handler's thread
 * to fill the pickers. Changing the province reloads the city column from the list at the same
 * index. getProvince and getCity read the arrays at the pickers' current values, so they work only
 * once initLayout has run.
 */
package com.albevex.app.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.albevex.app.R;
import com.albevex.lib.xml.plist.PListXMLHandler;
import com.albevex.lib.xml.plist.PListXMLParser;
import com.albevex.lib.xml.plist.domain.Array;
import com.albevex.lib.xml.plist.domain.Dict;
import com.albevex.lib.xml.plist.domain.PList;
import com.albevex.lib.xml.plist.domain.PListObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class CityPicker extends LinearLayout {

	private NumberPicker provincePicker;
	private NumberPicker cityPicker;
	/**
	 * Arrays backing the displayed values; mCities is replaced on every province change, so
	 * getCity always indexes the current province's cities.
	 */
	private String[] mProvinces;
	private String[] mCities;
	private ArrayList<String> provinceList = new ArrayList<String>();
	/**
	 * Entry i holds the cities of province i in provinceList; one loop fills both, so their sizes
	 * match.
	 */
	private ArrayList<ArrayList<String>> cityListAll = new ArrayList<ArrayList<String>>();
	/**
	 * Created during construction, so it posts to the thread that built the view.
	 */
	private Handler mHandler = new Handler();

	public CityPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.city_picker_layout, this, true);
		initData();
	}

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Expects at least one parsed province, since the city column starts from cityListAll.get(0).
	 */
	private void initLayout() {
		mProvinces = new String[provinceList.size()];
		provinceList.toArray(mProvinces);

		provincePicker = (NumberPicker)findViewById(R.id.province);
		provincePicker.setMinValue(0);
		// The range 0..n-1 makes the picker value a direct index into mProvinces.
		provincePicker.setMaxValue(mProvinces.length -1);
		provincePicker.setDisplayedValues(mProvinces);
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // 切换省份时刷新城市列表
                mCities = new String[cityListAll.get(newVal).size()];
                cityListAll.get(newVal).toArray(mCities);
                // Clearing the displayed values first stops the old array from being read with the
                // new range. For example, going from 5 cities to 20 would set max 19 while a
                // 5-entry array is still shown.
                cityPicker.setDisplayedValues(null);
                cityPicker.setMinValue(0);
                cityPicker.setMaxValue(mCities.length - 1);
                cityPicker.setDisplayedValues(mCities);
            }
		});

		// The city column starts with the first province's cities, which matches the province
		// picker's starting value of 0.
		mCities = new String[cityListAll.get(0).size()];
		cityListAll.get(0).toArray(mCities);
		cityPicker = (NumberPicker)findViewById(R.id.city);
		cityPicker.setMinValue(0);
		cityPicker.setMaxValue(mCities.length -1);
		cityPicker.setDisplayedValues(mCities);
	}


	public String getProvince() {
		return mProvinces[provincePicker.getValue()];
	}

	public String getCity() {
		return mCities[cityPicker.getValue()];
	}

	/**
	 * Parsing runs off the UI thread; both lists are filled completely before the post, so
	 * initLayout sees finished data.
	 */
	private void initData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				PListXMLParser parser = new PListXMLParser();
				parser.setHandler(new PListXMLHandler());
				try {
					// On an IO or state error the trace is printed and the code still goes on to
					// read the handler's plist.
					parser.parse(getContext().getAssets().open("city.plist"));
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				PList actualPList = parser.getHandler().getPlist();

				// Expected layout: a root array of dicts, each with a "state" string and a
				// "cities" array of strings; any other shape fails the casts.
				Array root = (Array)actualPList.getRootElement();
				for (int i = 0; i< root.size(); i++){
					Dict provinceRoot = (Dict)root.get(i);
					Map<String, PListObject> province = provinceRoot.getConfigMap();
					com.albevex.lib.xml.plist.domain.String provinceName = (com.albevex.lib.xml.plist.domain.String)province.get("state");
					String provinceNameString =provinceName.getValue();
					provinceList.add(provinceNameString);
					Array cityNames = (Array)province.get("cities");
					ArrayList<String> cityListperProvince = new ArrayList<String>();
					for	(int k=0; k<cityNames.size(); k++){
						com.albevex.lib.xml.plist.domain.String district = (com.albevex.lib.xml.plist.domain.String)cityNames.get(k);
						// Blank or whitespace-only entries are dropped and names are stored
						// trimmed, e.g. "  X " becomes "X".
						String city = district.getValue().trim();
						if (!TextUtils.isEmpty(city)){
							cityListperProvince.add(district.getValue().trim());
						}
					}
					cityListAll.add(cityListperProvince);
				}
				// View changes go back to the Handler's thread, because views may only be touched
				// from the thread that created them.
				mHandler.post(new Runnable() {
					public void run() {
						initLayout();
					}
				});
			}
		}).start();
	}
}
