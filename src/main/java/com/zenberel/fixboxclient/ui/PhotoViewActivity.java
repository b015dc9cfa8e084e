/*
 * Shows a list of photo URLs full-screen in a swipeable pager, starting at a given index, with
 * optional buttons to leave, delete the current photo or confirm the list. Each page is a
 * PhotoReviewFragment built from one URL in photo_url. The adapter reads that list live, so a
 * deletion rebuilds the adapter to refresh the pages. Each deletion is broadcast as a
 * ShowPictureEvent with the remaining list, and confirming returns the list to the caller under
 * url_path.
 */
package com.zenberel.fixboxclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.ShowPictureEvent;
import com.zenberel.fixboxclient.ui.fragment.createorder.PhotoReviewFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 大图
 */
public class PhotoViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Creates one fragment per URL on demand, so its count and contents follow photo_url as it
     * stands when the pager asks.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            PhotoReviewFragment photoReviewFragment = new PhotoReviewFragment();
            final Bundle bundle = new Bundle();
            bundle.putString("photo_url",photo_url.get(position));
            photoReviewFragment.setArguments(bundle);
            return photoReviewFragment;

        }
        @Override
        public int getCount() {
            return photo_url.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
    /**
     * Replaced in onCreate by the list from the intent. The same object is shared with the
     * adapter, the deletion event and the result.
     */
    private ArrayList<String> photo_url = new ArrayList<String>();
    /**
     * Marks a missing currentPosition extra, in which case the screen finishes.
     */
    private static final int DEFAULT_POSITION = -1;
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private int currentPosition;
    private String currentPath;

    private Button photo_bt_exit;
    private Button photo_bt_del;
    private Button photo_bt_enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo_url = getIntent().getStringArrayListExtra("photo_url");
        currentPosition = getIntent().getIntExtra("currentPosition",DEFAULT_POSITION);
        boolean editable = getIntent().getBooleanExtra("editable", false);
        setContentView(R.layout.activity_photo_view);

        RelativeLayout rl_editable = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
        photo_bt_exit = (Button) findViewById(R.id.photo_bt_exit);
        photo_bt_del = (Button) findViewById(R.id.photo_bt_del);
        photo_bt_enter = (Button) findViewById(R.id.photo_bt_enter);
        photo_bt_exit.setOnClickListener(this);
        photo_bt_del.setOnClickListener(this);
        photo_bt_enter.setOnClickListener(this);
        if(editable)
            rl_editable.setVisibility(View.VISIBLE);
        else
            rl_editable.setVisibility(View.GONE);
        // finish only marks the screen to close. The pager setup below still runs and reads
        // photo_url.
        if(currentPosition == DEFAULT_POSITION){
            finish();
        }
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The limit equals the photo count, so every page stays loaded and swiping back never
        // rebuilds a photo.
        mViewPager.setOffscreenPageLimit(photo_url.size());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(currentPosition);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tracks the URL of the page the scroll is currently at or leaving.
                currentPath = photo_url.get(position);
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_bt_exit:
                finish();
                break;
            case R.id.photo_bt_del:
                // 从列表中删除当前图片并通知其他页面
                photo_url.remove(mViewPager.getCurrentItem());
                ShowPictureEvent event = new ShowPictureEvent();
                event.setSmallpath_list(photo_url);
                EventBus.getDefault().post(event);
                // 判断有没有图片，有就显示图片
                if (photo_url.size() == 0) {
                    finish();
                } else {
                    // A new adapter makes the pager drop pages built from the old list. The pager
                    // clamps currentPosition to the new size: deleting the last of 3 photos at
                    // index 2 lands on index 1.
                    mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
                    mViewPager.setAdapter(mAdapter);
                    mViewPager.setCurrentItem(currentPosition);
                    Toast.makeText(this, "删除", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.photo_bt_enter:
                Intent intent = new Intent();
                // Returns the list, including any deletions made on this screen.
                intent.putStringArrayListExtra("url_path", photo_url);
                setResult(RESULT_OK, intent);
                finish();

                break;
        }
    }
}
