/*
 * Checks that the app launches into NewHomeActivity under MyApplication, that the four tab labels
 * are shown, and that switching to each tab shows its own fragment in contentLayout. The backend
 * is started once for the class before any screen loads.
 */
package com.dalsaza.project;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import com.MyApplication;
import com.dalsaza.project.activity.NewHomeActivity;
import com.dalsaza.project.fragment.ContentClassificationFragment;
import com.dalsaza.project.fragment.ListenBookFragment;
import com.dalsaza.project.fragment.OralTrainingFragment;
import com.dalsaza.project.fragment.PersionFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void backend() {
        TestSupport.backend();
    }

    @Test
    public void appStartsOnHomeAndEachTabShowsItsScreen() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // Confirms the test runs under the app's own Application class, which the screens depend
        // on.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        assertTrue(TestSupport.texts(home).containsAll(java.util.Arrays.asList("原声听力", "内容分类", "口语训练", "我的")));

        Class<?>[] screens = {ListenBookFragment.class, ContentClassificationFragment.class,
                OralTrainingFragment.class, PersionFragment.class};
        // Going from the last tab to the first makes the final check return to tab 0 after leaving
        // it, rather than seeing it only as the starting tab.
        for (int i = screens.length - 1; i >= 0; i--) {
            tabs.setCurrentTab(i);
            // Lets the tab switch's fragment transaction complete before contentLayout is queried.
            TestSupport.settle(300);
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
            assertTrue("tab " + i, screens[i].isInstance(shown));
            // isVisible also requires the fragment to be added, not hidden and attached to a shown
            // view.
            assertTrue(shown.isVisible());
        }
    }
}
