/*
 * Checks ProgressFragment's three states, progress, content and empty, through the visibility of
 * the containers in fragment_progress_layout. Page is a minimal subclass that inflates that layout
 * itself and hands over its content view in onActivityCreated.
 */
package com.zenberel.fixboxlib.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenberel.fixboxlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressFragmentTest {

    /**
     * 与 BaseFragment 一样：onCreateView 不调用 super，返回 fragment_progress_layout
     */
    public static class Page extends ProgressFragment {
        /**
         * Created in onCreateView and handed to setContentView once the activity exists. The test
         * reads it afterwards to check whether it is shown.
         */
        TextView content;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            content = new TextView(getActivity());
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(R.layout.fragment_progress_layout, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs after super.onActivityCreated, when the inflated view already exists.
            setContentView(content);
        }
    }

    @Test
    public void progressUntilShownThenEmptyOverVisibleContent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        // commitNow runs the transaction at once, so page.getView() is ready on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View root = page.getView();

        // Right after creation the progress container is shown and the content container is
        // hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.progress_container).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.content_container).getVisibility());

        page.setContentEmpty(true);
        // The empty flag is set before the content is shown, so the empty container is what
        // appears.
        page.setContentShown(true);
        assertEquals(View.GONE, root.findViewById(R.id.progress_container).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_container).getVisibility());
        // isShown checks the content view and all its ancestors, so it also proves the content
        // container is visible under the empty view.
        assertTrue(page.content.isShown());

        page.setContentEmpty(false);
        // Clearing the flag hides the empty container again.
        assertEquals(View.GONE, root.findViewById(R.id.empty_container).getVisibility());
    }
}
