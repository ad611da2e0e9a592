/*
 * Drives the home screen through Robolectric against the backend from TestSupport.backend(),
 * checking that each visible job opens the right screen with the right extras or changes the
 * backend's recorded state. Each test builds a NewHomeActivity and waits with TestSupport.settle
 * until backend text or a condition appears. It then clicks views and reads the next started
 * Intent from the activity's shadow, sometimes building that activity to follow the flow further.
 * Small helpers wrap the repeated gestures: clicking, switching tabs, pulling a list, typing a
 * search, finding a dialog and passing the guide. The two update tests publish a release in the
 * backend store and reset it in finally, so later tests do not meet that release.
 */
package com.dalsaza.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTabHost;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalsaza.project.activity.AdActivity;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.activity.BookAuthorIntrolActivity;
import com.dalsaza.project.activity.BookCategoryListActivity;
import com.dalsaza.project.activity.BookSearchActivity;
import com.dalsaza.project.activity.LoginActivity;
import com.dalsaza.project.activity.NewHomeActivity;
import com.dalsaza.project.activity.RecommendAuthorSubscribeActivity;
import com.dalsaza.project.backend.BackendStore;
import com.dalsaza.project.util.FileUtil;
import com.dalsaza.project.view.AdView;
import com.dalsaza.project.view.swipetoloadlayout.SwipeToLoadLayout;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, each from the start screen on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    /**
     * Runs once before any test in the class, so the backend exists before the first activity
     * sends requests; the tests call the same method again to reach its store and base URL.
     */
    @BeforeClass
    public static void backend() {
        TestSupport.backend();
    }

    /**
     * Builds a fresh home screen per call; setup() runs create, start and resume before the wait
     * begins.
     */
    private static NewHomeActivity home() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // Waits up to 4000 ms for a backend title in the feed, so callers can read adapter rows at
        // once; if the time runs out, the assertion fails the test rather than letting it read an
        // empty list.
        assertTrue(TestSupport.settle(4000, () -> TestSupport.texts(home).contains("Short English Stories")));
        return home;
    }

    /** Clicks the view with this id inside the view and returns the activity the app starts. */
    private static Intent tap(Activity from, View in, int id) {
        // Throws NullPointerException when the id is not under this view, so a wrong row fails
        // loudly instead of silently missing the click.
        in.findViewById(id).performClick();
        // getNextStartedActivity removes the Intent from the shadow's queue, so a second tap
        // returns the next Intent rather than this one again; it is null when nothing was started.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void feedShowsBackendRowsAndTapsOpenTheirScreens() {
        NewHomeActivity home = home();
        ListView feed = home.findViewById(R.id.swipe_target);
        // Builds row 0 straight from the adapter with a null convertView, so the row exists
        // whether or not the ListView has laid it out yet.
        View books = feed.getAdapter().getView(0, null, feed);
        Intent book = tap(home, books, R.id.linear_book_one);
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        // The book id travels as a String extra while cate_id below is an int, so each is read
        // with its own getter.
        assertEquals("1", book.getStringExtra("tushu_id"));
        Intent more = tap(home, books, R.id.linear_more);
        assertEquals(BookCategoryListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(1, more.getIntExtra("cate_id", -1));

        // The authors block is the feed's last row, so it is built from position getCount() - 1.
        View authors = feed.getAdapter().getView(feed.getCount() - 1, null, feed);
        // The author content must be visible for its child taps to stand for what a user could
        // reach.
        assertEquals(View.VISIBLE, authors.findViewById(R.id.linear_author_content).getVisibility());
        Intent author = tap(home, authors, R.id.linear_author_two);
        assertEquals(BookAuthorIntrolActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(2, author.getIntExtra("author_id", -1));
        Intent moreAuthors = tap(home, authors, R.id.linear_author_more);
        assertEquals(RecommendAuthorSubscribeActivity.class.getName(), moreAuthors.getComponent().getClassName());

        SwipeToLoadLayout swipe = home.findViewById(R.id.swipeToLoadLayout);
        // Starting a refresh by hand exercises the same reload path as a pull-down gesture,
        // without synthetic touches.
        swipe.setRefreshing(true);
        // Waits for the layout to report the refresh finished before reading the reloaded rows.
        assertTrue(TestSupport.settle(4000, () -> !swipe.isRefreshing()));
        assertTrue(TestSupport.texts(home).contains("Daily Talk"));
    }

    /** Switches the home screen to a tab and returns the list of the fragment it shows. */
    private static ListView tab(NewHomeActivity home, int index, String waitFor) {
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Waiting for text that only this tab's data contains proves its fragment has loaded, not
        // just been attached.
        assertTrue(TestSupport.settle(4000, () -> TestSupport.texts(home).contains(waitFor)));
        // The fragment now in contentLayout is the one the tab host just switched to, and its
        // swipe_target is the list returned.
        return home.getSupportFragmentManager().findFragmentById(R.id.contentLayout).getView().findViewById(R.id.swipe_target);
    }

    @Test
    public void categoriesTabOpensACategorysBookList() throws Exception {
        NewHomeActivity home = home();
        ListView groups = tab(home, 1, "日常口语");
        // getChildAt needs laid-out children, which the settle inside tab() provides; child 0 is
        // the first visible group.
        GridView grid = groups.getChildAt(0).findViewById(R.id.grid_books);
        // Clicks the second cell of the first group's grid; position and id are both 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("日常口语", open.getStringExtra("cate_name"));

        // Builds the category list from the exact Intent the grid click produced, so its extras
        // drive the request.
        BookCategoryListActivity list = Robolectric.buildActivity(BookCategoryListActivity.class, open).setup().get();
        assertTrue(TestSupport.settle(4000, () -> TestSupport.texts(list).contains("Daily Talk")));
        // The home feed's title must be absent, showing that the list holds only this category's
        // books.
        assertFalse(TestSupport.texts(list).contains("Short English Stories"));
        TestSupport.screenshot(list, "category_list");
        // The first book slot of the list's first row opens book "2", the same id the feed used
        // for "Daily Talk".
        Intent book = tap(list, list.findViewById(R.id.swipe_target), R.id.linear_book_one);
        assertEquals("2", book.getStringExtra("tushu_id"));
    }

    /** Scrolls the list to its end and pulls it up (or, at its top, down) as a finger does. */
    static void pull(AbsListView list, boolean up) {
        // Moves the list to the edge the gesture pulls from: the last item for a pull up, the
        // first for a pull down.
        list.setSelection(up ? list.getCount() - 1 : 0);
        // Lets the selection lay out before touches arrive, so the list is really at its edge.
        TestSupport.settle(100);
        // The touches go to the list's parent, which the callers' lists sit inside; the cast fails
        // if that parent is not a View.
        View swipe = (View) list.getParent();
        // Pulling up presses at 300, moves to 280 and then to 0, a 300 px drag; pulling down goes
        // 10, 30, 330, a 320 px drag. The last move and the release share a y.
        float[] ys = up ? new float[]{300, 280, 0, 0} : new float[]{10, 30, 330, 330};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // Events are 1 ms apart at a fixed x of 100, each with meta state 0.
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void categoryListLoadsItsNextPageUntilTheLastAgainAfterARefresh() {
        NewHomeActivity home = home();
        ListView groups = tab(home, 1, "英语故事");
        GridView grid = groups.getChildAt(0).findViewById(R.id.grid_books);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        BookCategoryListActivity list = Robolectric.buildActivity(BookCategoryListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView books = list.findViewById(R.id.swipe_target);
        SwipeToLoadLayout swipe = list.findViewById(R.id.swipe_container);
        // Waits for the first page before any paging gesture, since a pull during the initial load
        // would be checked against the wrong count.
        assertTrue(TestSupport.settle(4000, () -> books.getCount() == 6)); // page 1: 15 books three a row, and the ad row
        // Two rounds show that after a pull-down refresh resets the list, page 2 loads again the
        // same way.
        for (int round = 0; round < 2; round++) {
            pull(books, true);
            // The second page adds exactly one row, 6 to 7, and the wait also requires loading to
            // have stopped.
            assertTrue(TestSupport.settle(4000, () -> books.getCount() == 7 && !swipe.isLoadingMore()));
            // Scrolls to the new row so its title is laid out and visible to TestSupport.texts.
            books.setSelection(6);
            TestSupport.settle(100);
            assertTrue(TestSupport.texts(list).contains("Tale 15"));
            pull(books, true); // page 2 was the last
            // Checked without waiting: a pull past the last page must not start a load at all.
            assertFalse(swipe.isLoadingMore());
            pull(books, false);
            // The pull-down refresh brings the list back to page 1's 6 rows, which sets up the
            // next round.
            assertTrue(TestSupport.settle(4000, () -> books.getCount() == 6 && !swipe.isRefreshing()));
        }
    }

    @Test
    public void adRowOpensItsPageAndTheClickIsRecorded() {
        NewHomeActivity home = home();
        ListView groups = tab(home, 1, "日常口语");
        // Waits for the ad text, so the ad row is bound before it is clicked.
        assertTrue(TestSupport.settle(4000, () -> TestSupport.texts(home).contains("Learn more every day")));
        // Reads the click count first, so the check at the end is relative and holds whatever
        // earlier tests recorded.
        int before = TestSupport.backend().getStore().adClicks(1);
        // Child 2 of the groups list is the ad row here; the cast fails if the layout puts
        // something else there.
        AdView ad = (AdView) groups.getChildAt(2);
        ad.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), open.getComponent().getClassName());

        AdActivity page = Robolectric.buildActivity(AdActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The ad page's URL is the backend base URL plus "ad/1.html", matching the ad id 1 whose
        // clicks are counted.
        assertEquals(TestSupport.backend().getBaseUrl() + "ad/1.html", shadowOf(web).getLastLoadedUrl());
        // The click reaches the backend in the background, so the count is polled until it rises
        // by exactly one.
        assertTrue(TestSupport.settle(4000, () -> TestSupport.backend().getStore().adClicks(1) == before + 1));
    }

    private static void search(BookSearchActivity screen, String word) {
        EditText box = screen.findViewById(R.id.edit_search);
        // Focus is set both on the view and in the shadow, so getCurrentFocus() on the screen
        // returns the box.
        box.requestFocus();
        shadowOf(screen).setCurrentFocus(box);
        box.setText(word);
        // IME_ACTION_SEARCH stands for the keyboard's search key and goes to the box's editor
        // action listener.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFindsTitlesKeepsHistoryAndClearsIt() throws Exception {
        NewHomeActivity home = home();
        // The search bar is looked up from the decor view because it sits in the window and not
        // inside one feed row.
        Intent open = tap(home, home.getWindow().getDecorView(), R.id.relay_search);
        BookSearchActivity screen = Robolectric.buildActivity(BookSearchActivity.class, open).setup().get();
        // Waits for the search screen's starting content from the backend before typing.
        assertTrue(TestSupport.settle(4000, () -> TestSupport.texts(screen).contains("英文读物")));

        search(screen, "daily");
        assertTrue(TestSupport.settle(4000, () -> TestSupport.texts(screen).contains("Daily Talk")));
        ListView results = screen.findViewById(R.id.swipe_target);
        results.performItemClick(results.getChildAt(0), 0, 0);
        // The first result of "daily" opens book "2".
        assertEquals("2", shadowOf(screen).getNextStartedActivity().getStringExtra("tushu_id"));
        search(screen, "tale"); // 16 titles: a page of 15 (and an ad row), then load-more adds the 16th alone
        assertTrue(TestSupport.settle(4000, () -> results.getCount() == 16));
        pull(results, true);
        // Load-more takes the list from 16 to 17 rows, and the wait also requires loading to have
        // stopped.
        assertTrue(TestSupport.settle(4000, () -> results.getCount() == 17 && !((SwipeToLoadLayout) results.getParent()).isLoadingMore()));
        results.setSelection(results.getCount() - 1);
        TestSupport.settle(100);
        assertTrue(TestSupport.texts(screen).contains("Tale 15"));

        search(screen, "no such title");
        // Checks the adapter's count, which drops to zero once the empty result is bound.
        assertTrue(TestSupport.settle(4000, () -> results.getAdapter().getCount() == 0));
        search(screen, "");
        // An empty query switches back to the scroll_content area, where the search history is
        // shown.
        assertTrue(screen.findViewById(R.id.scroll_content).isShown());
        TestSupport.settle(200);
        TestSupport.screenshot(screen, "search");
        // Both earlier queries must appear in the history.
        assertTrue(TestSupport.texts(screen).containsAll(java.util.Arrays.asList("no such title", "daily")));

        screen.findViewById(R.id.image_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirms the history deletion through the dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(200);
        assertFalse(TestSupport.texts(screen).contains("daily"));
        // A new screen built from the same Intent must also lack the word, showing the clearing
        // was stored and not only removed from view.
        BookSearchActivity again = Robolectric.buildActivity(BookSearchActivity.class, open).setup().get();
        assertFalse(TestSupport.texts(again).contains("daily"));
    }

    /** The showing dialog of this screen that holds this view id, or null (screens of earlier tests still hear broadcasts). */
    private static Dialog dialogWith(Activity owner, int id) {
        // Scans every dialog shown in this test run, not just the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // A dialog's context may wrap the activity, for example in a theme wrapper, so base
            // contexts are unwrapped until the owner or a non-wrapper is reached.
            while (c != owner && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // Matching also requires that the dialog is still showing and holds the id, which
            // skips dismissed dialogs.
            if (c == owner && d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** Taps the first-run guide away, which starts the update check (and, with no update, the check-in status). */
    private static void passGuide(NewHomeActivity home) {
        ImageView guide = home.findViewById(R.id.image_show_guide);
        // Compares pixel (0,0) of the two guide images, which depends on the class's native
        // graphics mode drawing real bitmap content; the cast fails if the drawable is not a
        // bitmap.
        int first = ((BitmapDrawable) guide.getDrawable()).getBitmap().getPixel(0, 0);
        guide.performClick();
        assertNotEquals("guide 2 differs from guide 1", first, ((BitmapDrawable) guide.getDrawable()).getBitmap().getPixel(0, 0));
        // The second click dismisses the guide.
        guide.performClick();
    }

    @Test
    public void checkInSendsLoggedOutUserToLoginThenShowsTheBackendsCount() {
        // Keeps the controller so the home screen can later be paused, stopped and restarted like
        // a real trip to another screen.
        ActivityController<NewHomeActivity> controller = Robolectric.buildActivity(NewHomeActivity.class).setup();
        NewHomeActivity home = controller.get();
        passGuide(home);
        // The check-in dialog appears only after the guide is passed and the update check finds
        // nothing.
        assertTrue(TestSupport.settle(4000, () -> dialogWith(home, R.id.imageBtn_check) != null));
        dialogWith(home, R.id.imageBtn_check).findViewById(R.id.imageBtn_check).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());

        // The home screen goes to the background while login runs, as it would when another
        // activity covers it.
        controller.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        ((EditText) login.findViewById(R.id.et_login_email)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_Longine).performClick();
        // A successful login finishes its own activity, which marks completion.
        assertTrue(TestSupport.settle(4000, login::isFinishing));
        // Restarting and resuming the home screen makes it show the check-in dialog again, now for
        // the logged-in user.
        controller.restart().resume();

        assertTrue(TestSupport.settle(4000, () -> dialogWith(home, R.id.imageBtn_check) != null));
        Dialog check = dialogWith(home, R.id.imageBtn_check);
        check.findViewById(R.id.imageBtn_check).performClick();
        TextView prize = check.findViewById(R.id.txt_number_check);
        // After check-in, the one-day mark turns visible, the button is disabled so it cannot be
        // pressed twice, and the prize text shows the backend's count.
        assertTrue(TestSupport.settle(4000, () -> check.findViewById(R.id.image_oneDay).getVisibility() == View.VISIBLE));
        assertFalse(check.findViewById(R.id.imageBtn_check).isEnabled());
        assertEquals("我的奖品:1张精华卡", prize.getText().toString());
    }

    @Test
    public void updateCheckOffersTheNewReleaseAndDownloadsItForInstall() {
        BackendStore store = TestSupport.backend().getStore();
        // The three arguments are the version, the message shown in the offer, and the flag "1".
        store.publishUpdate("2.6.0", "新版本", "1");
        try {
            NewHomeActivity home = home();
            passGuide(home);
            assertTrue(TestSupport.settle(4000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("升级提示", shadowOf(offer).getTitle().toString());
            assertEquals("新版本", shadowOf(offer).getMessage().toString());
            // Accepting the offer starts the download.
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // peekNextStartedActivity leaves the Intent queued, so the getNextStartedActivity call
            // right after returns the same Intent.
            assertTrue(TestSupport.settle(4000, () -> shadowOf(home).peekNextStartedActivity() != null));
            Intent install = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            File apk = new File(FileUtil.LOCAL_PATH, "app.apk");
            assertEquals(apk.getAbsolutePath(), install.getData().getPath());
            // The downloaded file must be the same size as the file the backend serves from
            // stubs/server/data/media.
            assertEquals(new File("stubs/server/data/media/app.apk").length(), apk.length());
        } finally {
            // Runs even when an assertion fails, so later tests start with empty update values.
            store.publishUpdate("", "", "0");
        }
    }

    @Test
    public void updateCheckOffersAReleaseWithATwoDigitPart() {
        BackendStore store = TestSupport.backend().getStore();
        // A version with a two-digit part, "2.10", must still bring the update offer.
        store.publishUpdate("2.10", "新版本", "1");
        try {
            passGuide(home());
            assertTrue(TestSupport.settle(4000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
            assertEquals("升级提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            store.publishUpdate("", "", "0");
        }
    }

    @Test
    public void pushServiceIsToldOfStartAndOfTheHomeScreenComingAndGoing() {
        ActivityController<NewHomeActivity> controller = Robolectric.buildActivity(NewHomeActivity.class).setup();
        // The push interface must receive the application context once the home screen is set up.
        assertEquals(controller.get().getApplicationContext(), JPushInterface.context);
        assertEquals(NewHomeActivity.class.getName(), JPushInterface.resumedActivity);
        controller.pause();
        // Pausing the home screen must clear the resumed-activity record, while setup() had set it
        // to this class's name.
        assertNull(JPushInterface.resumedActivity);
    }
}
