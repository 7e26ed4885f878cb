/*
 * Shows an eight-page swipeable guide. Each page is a full-size image, a row of dots marks the
 * current page, and a bold title and body text under the pager change with the page. onCreate
 * builds every ImageView and dot up front, and the adapter only attaches and detaches those
 * prebuilt views.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cem.com.reedprobes.R;

import com.norribex.meterboxprobes.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Parallel tables: page i uses mImages[i], title[i] and value[i], so all three arrays must
     * keep the same length and order. The page count comes from mImages through mList.
     */
    private int[] mImages = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3,
            R.mipmap.guide4,R.mipmap.guide5, R.mipmap.guide6,
            R.mipmap.guide7, R.mipmap.guide8};
    private int title[]={R.string.guide_title1, R.string.guide_title2, R.string.guide_title3,
            R.string.guide_title4,R.string.guide_title5, R.string.guide_title6,
            R.string.guide_title7, R.string.guide_title8};
    private int value[]={R.string.guide_value1, R.string.guide_value2, R.string.guide_value3,
            R.string.guide_value4,R.string.guide_value5, R.string.guide_value6,
            R.string.guide_value7, R.string.guide_value8};
    private List<ImageView> mList;
    private LinearLayout pointGroup;
    private TextView guide_bottom_title;
    private TextView guide_bottom_value;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointGroup = (LinearLayout) findViewById(R.id.pointgroup);
        guide_bottom_title=findViewById(R.id.guide_bottom_title);
        guide_bottom_title.getPaint().setFakeBoldText(true);

        guide_bottom_value=findViewById(R.id.guide_bottom_value);
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mList = new ArrayList<>();

        for (int i = 0; i < mImages.length; i++) {
            ImageView mImageView = new ImageView(this);
            mImageView.setImageResource(mImages[i]);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            mList.add(mImageView);

            ImageView pointView = new ImageView(this);
            pointView.setImageResource(R.drawable.shape_point_selector);

            int widthAndHeight = getResources().getDimensionPixelSize(R.dimen.point_size);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthAndHeight, widthAndHeight);
            // Only the first dot starts selected and only page 0's texts are set here, matching
            // the starting lastPosition of 0 in the page listener. The later dots get a left
            // margin so they are spaced apart.
            if (i > 0) {
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.point_margin);

                pointView.setSelected(false);
            } else {
                pointView.setSelected(true);
                guide_bottom_title.setText(title[i]);
                guide_bottom_value.setText(value[i]);
            }
            pointView.setLayoutParams(params);
            pointGroup.addView(pointView);
        }

        viewPager.setAdapter(new MyAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Index of the currently highlighted dot; it starts at 0 because onCreate selects the
            // first dot.
            int lastPosition = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The modulo keeps the index inside the page tables; since getCount equals
                // mList.size(), positions are already in range, e.g. 3 stays 3.
                position = position % mList.size();
                guide_bottom_title.setText(title[position]);
                guide_bottom_value.setText(value[position]);
                // The new dot is selected before the previous one is cleared, so one dot stays
                // highlighted as pages change.
                pointGroup.getChildAt(position).setSelected(true);
                pointGroup.getChildAt(lastPosition).setSelected(false);
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private Handler mHandler = new Handler();
    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            position = position % mList.size();
            // The same prebuilt ImageView is added each time its page is created, which works only
            // because destroyItem removes it first; a view can have just one parent.
            container.addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

}
