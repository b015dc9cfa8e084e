/*
 * Switches visibility between three containers found in the fragment's view. Every public method
 * calls ensureContent first, which fills the three fields in one pass; setOnDestroy clears them so
 * the next view is searched again.
 */
package com.zenberel.fixboxlib.widgets;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.zenberel.fixboxlib.R;

/**
 * 加载中 / 内容 / 空 三种状态的 Fragment。
 * 根视图（布局 fragment_progress_layout）由子类的 onCreateView 给出，这里在第一次使用时从 getView() 找容器。
 * 在 setContentShown(true) 之前显示加载中、隐藏内容；空视图盖在内容之上，不隐藏内容。
 * 没有视图时（视图已销毁后才到的回调）这些方法什么也不做。
 */
public class ProgressFragment extends Fragment {

    private View mProgressContainer;
    private ViewGroup mContentContainer;
    private View mEmptyContainer;

    public ProgressFragment() {
    }

    private boolean ensureContent() {
        // Only the content container decides whether the lookup already ran; if the view has no
        // content_container, the lookup repeats on every call and every method does nothing.
        if (mContentContainer == null && getView() != null) {
            View root = getView();
            mProgressContainer = root.findViewById(R.id.progress_container);
            mContentContainer = (ViewGroup) root.findViewById(R.id.content_container);
            mEmptyContainer = root.findViewById(R.id.empty_container);
        }
        // When this returns true, callers also use the progress and empty containers without a
        // null check, so the layout must contain those ids too.
        return mContentContainer != null;
    }

    /**
     * 把子类的内容视图放进内容容器
     */
    public void setContentView(View view) {
        if (ensureContent()) {
            // Replaces rather than adds, so a second setContentView leaves only the newer view.
            mContentContainer.removeAllViews();
            mContentContainer.addView(view);
        }
    }

    public void setContentShown(boolean shown) {
        if (ensureContent()) {
            // Progress and content always get opposite visibilities; GONE rather than INVISIBLE so
            // the hidden one takes no space.
            mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
            mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示或隐藏盖在内容上的空视图，内容保持可见可用
     */
    public void setContentEmpty(boolean empty) {
        if (ensureContent()) {
            mEmptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 视图销毁后忘掉容器，新建的视图会重新查找
     */
    public void setOnDestroy() {
        // Without this call ensureContent keeps handing out the old views, because it only
        // searches while mContentContainer is null.
        mProgressContainer = null;
        mContentContainer = null;
        mEmptyContainer = null;
    }
}
