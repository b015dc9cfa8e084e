/*
 * Gives every screen a shared toolbar, pull-to-refresh wiring and tagged network requests.
 * Subclasses call setContentView with a layout that may contain toolbar_actionbar and
 * swipe_refresh_layout, and the override looks them up. Until then, or when the layout lacks them,
 * setTitle only sets the window title and the refresh helpers do nothing. A pull calls
 * requestDataRefresh and the scroll check calls canSwipeRefreshChildScrollUp, both meant to be
 * overridden.
 */
package com.zenberel.fixboxclient.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.service.RequestManager;

/**
 * Activity 基类：共用的标题栏（标题、返回、右侧菜单）、下拉刷新和网络请求
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until setContentView finds a toolbar with toolbar_title; setTitle then writes into it
     * as well as into the window title.
     */
    private TextView mToolbarTitle;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * 标题栏和下拉刷新在设置布局时就找好，子类在 setContentView 之后即可使用或替换
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            mToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            // Only screens that are not the root of their task get the up arrow, and it acts like
            // the system back key.
            if (!isTaskRoot()) {
                toolbar.setNavigationIcon(R.drawable.ic_up);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            // Copies the title that was already set into the new toolbar text view, which did not
            // exist when that title was set.
            setTitle(getTitle());
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    requestDataRefresh();
                }
            });
            mSwipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                @Override
                public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                    return canSwipeRefreshChildScrollUp();
                }
            });
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mToolbarTitle != null) {
            mToolbarTitle.setText(title);
        }
    }

    /**
     * Tags the request with this activity, so all of one screen's requests share one tag in the
     * queue.
     */
    protected void addRequest(Request<?> request) {
        RequestManager.addRequest(request, this);
    }

    /**
     * 显示标题栏右侧的菜单按钮，点击交给 listener（其 id 为 R.id.ll_menu）
     */
    public View getMenu(View.OnClickListener listener, int iconResId) {
        // The layout must contain ll_menu and ll_menu_icon; the returned view lets the caller hide
        // or change the menu later.
        View menu = findViewById(R.id.ll_menu);
        ((ImageView) findViewById(R.id.ll_menu_icon)).setImageResource(iconResId);
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(listener);
        return menu;
    }

    protected void enableDisableSwipeRefresh(boolean enable) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(enable);
        }
    }

    /**
     * 用户下拉刷新时调用，需要刷新的界面覆盖它
     */
    protected void requestDataRefresh() {
    }

    /**
     * delay 毫秒后设置刷新圈的状态
     */
    protected void onRefreshingStateChanged(final boolean refreshing, long delay) {
        if (mSwipeRefreshLayout != null) {
            // Posting on the layout's own queue runs the change on the UI thread after the delay;
            // a delay of 0 still defers it to a later pass of the message loop.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(refreshing);
                }
            }, delay);
        }
    }

    /**
     * 内容还能向上滚动时返回 true，此时下拉不触发刷新
     */
    public boolean canSwipeRefreshChildScrollUp() {
        return false;
    }
}
