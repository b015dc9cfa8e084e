/*
 * Paging is driven by a single state field. After each page the owner calls setLoading,
 * setLoadingIdle or setLoadingEnd. When the last row comes into view in the idle state, onScroll
 * switches the state to loading and posts the footer change and the onRefresh call. The footer row
 * stays in the list in every state, and only its inner content hides at the end. Because the list
 * starts in the end state, nothing loads until setLoadingIdle is first called.
 */
package com.zenberel.fixboxlib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenberel.fixboxlib.R;

/**
 * 带"加载更多" footer 的 ListView，footer 有三种状态：
 * 加载中（setLoading）；还有下一页（setLoadingIdle，滚到底部时调用一次 OnRefreshListener.onRefresh 并转为加载中）；
 * 全部加载完（setLoadingEnd，footer 隐藏，不再调用 onRefresh）。
 * 不加 header，点击的 position 就是数据的下标；footer 不可选，排在数据行之后。
 */
public class PullDownRefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_LOADING = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_END = 2;

    private final View mFooterContent;
    private final View mFooterProgress;
    private final TextView mFooterText;
    /**
     * Starts at STATE_END, and the constructor also calls setLoadingEnd so the footer content
     * matches.
     */
    private int mState = STATE_END;
    private OnRefreshListener mOnRefreshListener;

    public PullDownRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with the list as parent but attachToRoot false gives the footer list layout
        // params without adding it; addFooterView adds it below.
        View footer = LayoutInflater.from(context).inflate(R.layout.lib_list_footer, this, false);
        mFooterContent = footer.findViewById(R.id.lib_footer_content);
        mFooterProgress = footer.findViewById(R.id.lib_footer_progress);
        mFooterText = (TextView) footer.findViewById(R.id.lib_footer_text);
        // The null data object and false isSelectable keep the footer row from being clicked or
        // selected.
        addFooterView(footer, null, false);
        // The list listens to its own scrolling; giving it another OnScrollListener would replace
        // this one and stop the paging.
        setOnScrollListener(this);
        setLoadingEnd();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setLoading() {
        mState = STATE_LOADING;
        mFooterContent.setVisibility(VISIBLE);
        mFooterProgress.setVisibility(VISIBLE);
        mFooterText.setText(R.string.lib_loading);
    }

    public void setLoadingIdle() {
        mState = STATE_IDLE;
        mFooterContent.setVisibility(VISIBLE);
        mFooterProgress.setVisibility(GONE);
        mFooterText.setText(R.string.lib_load_more);
    }

    public void setLoadingEnd() {
        mState = STATE_END;
        // Hides only the content inside the footer; the footer row itself remains, so onScroll's
        // totalItemCount still counts it.
        mFooterContent.setVisibility(GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 也在每次布局后调用，所以一页填不满屏幕时也会接着加载下一页
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so 20 data rows give 21; with first visible 12 and 9
        // visible, 12 + 9 = 21 reaches the end and loads. visibleItemCount > 0 skips calls made
        // before any row is laid out.
        if (mState == STATE_IDLE && mOnRefreshListener != null && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Switched right away, not in the posted runnable, so further onScroll calls before it
            // runs cannot post a second load.
            mState = STATE_LOADING;
            // 布局过程中不改 footer，留到布局之后
            post(new Runnable() {
                @Override
                public void run() {
                    setLoading();
                    // The state stays loading, and no further refresh fires, until the owner calls
                    // setLoadingIdle or setLoadingEnd.
                    mOnRefreshListener.onRefresh();
                }
            });
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
