package com.dalsaza.project;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): does the host's part. Robolectric creates com.MyApplication from the manifest and
 * launches the manifest's launcher activity; this prints the texts of the screen it reached and writes a PNG of it.
 * The backend setting points at the stand-in backend on this machine (started here unless -Dbackend.url names one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        if (System.getProperty("backend.url") == null) {
            TestSupport.backend();
        }
        System.out.println("backend: " + System.getProperty("backend.url"));
        Activity home = Robolectric.buildActivity(com.dalsaza.project.activity.NewHomeActivity.class).setup().get();
        // Robolectric's TabHost shadow adds the tab indicators to the TabHost itself; a device puts them in its TabWidget.
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        TabWidget widget = tabs.getTabWidget();
        while (tabs.getChildCount() > 1) {
            View indicator = tabs.getChildAt(1);
            tabs.removeViewAt(1);
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            widget.addView(indicator);
        }
        widget.setCurrentTab(tabs.getCurrentTab());
        TestSupport.settle(Long.getLong("start.wait", 4000));
        System.out.println("screen: " + home.getClass().getName());
        for (String t : TestSupport.texts(home)) {
            System.out.println("  " + t);
        }
        File png = TestSupport.screenshot(home, "start");
        System.out.println("png: " + png.getAbsolutePath());
    }
}
