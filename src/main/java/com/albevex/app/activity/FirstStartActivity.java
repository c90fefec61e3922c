/*
 * Shows a five-page first-run guide and then opens the main page. init inflates the five pages
 * into a ViewPager through MyPagerAdapter and ties a row of five dots to the selected page. Either
 * the skip button or reaching the fifth page calls changeToMain, which starts MainPageActivity
 * with a slide transition and finishes this screen.
 */
package com.albevex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.bean.GlobalProfile;

import java.util.ArrayList;
import java.util.List;

public class FirstStartActivity extends Activity {
    private ViewPager vpStartPager;
    private ViewGroup vgIndicator;
    private View[] vArray;
    private TextView tvSkipBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_start);
        init();
    }

    protected void changeToMain() {
        // The extra_boolean extra is added only when GlobalProfile already holds a profile;
        // finishing afterwards means going back from the main page does not return to this guide.
        Intent intent = new Intent();
        intent.setClass(FirstStartActivity.this, MainPageActivity.class);
        if (GlobalProfile.info.getProfile() != null) {
            intent.putExtra("extra_boolean", true);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_activity_right_in,
                R.anim.anim_activity_left_out);
        finish();
    }

    private void init() {
        vpStartPager = (ViewPager) findViewById(R.id.viewpager);
        tvSkipBtn = (TextView) findViewById(R.id.skip_btn);
        tvSkipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeToMain();
            }
        });
        // Five dots, one per page; onPageSelected indexes this array by page position, so the page
        // count must stay at five or fewer.
        vArray = new View[5];
        vArray[0] = findViewById(R.id.circle_one);
        vArray[1] = findViewById(R.id.circle_two);
        vArray[2] = findViewById(R.id.circle_three);
        vArray[3] = findViewById(R.id.circle_four);
        vArray[4] = findViewById(R.id.circle_five);

        tvSkipBtn = (TextView) findViewById(R.id.skip_btn);
        // Pages are inflated without a parent; the adapter attaches and detaches them.
        ArrayList<View> list = new ArrayList<View>();
        list.add(getLayoutInflater().inflate(R.layout.start_page_one, null));
        list.add(getLayoutInflater().inflate(R.layout.start_page_two, null));
        list.add(getLayoutInflater().inflate(R.layout.start_page_three, null));
        list.add(getLayoutInflater().inflate(R.layout.start_page_four, null));
        list.add(getLayoutInflater().inflate(R.layout.start_page_five, null));
        MyPagerAdapter adapter = new MyPagerAdapter(list);
        vpStartPager.setAdapter(adapter);

        vpStartPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // reaching the last page leaves the guide
                if (position == 4) {
                    changeToMain();
                }
                // Resets every dot, then highlights the one for the selected page.
                for (int index = 0; index < vArray.length; index++) {
                    vArray[index].setBackgroundResource(R.drawable.circle_shape);
                }
                vArray[position].setBackgroundResource(R.drawable.foucs_circle_shape);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves a fixed list of ready-made page views; each page object is the view itself, which is
     * why isViewFromObject compares by identity.
     */
    public class MyPagerAdapter extends PagerAdapter {
        List<View> mList;

        public MyPagerAdapter(List<View> list) {
            mList = list;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(mList.get(position));
            return mList.get(position);
        }

        /**
         * Detaches the view but keeps it in mList, so the pager can add it again when the page
         * comes back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mList.get(position));
        }
    }
}
