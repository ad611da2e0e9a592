/*
 * Robolectric tests drive screens and fragments against a test backend that TestSupport.backend()
 * starts once for the class, and they also exercise the download library. Fragments are shown by
 * adding them to a bare FragmentActivity. Clicks on list rows or views are checked by reading the
 * next intent the activity started. Loaded content is awaited with TestSupport.settle, given a
 * time limit and a condition whose result each test asserts. Tests that change shared backend data
 * put it back in a finally block so later tests see the usual fixtures.
 */
package com.dalsaza.project;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.activity.BookPlayTimingModelActivity;
import com.dalsaza.project.activity.BooksListActivity;
import com.dalsaza.project.activity.CategoryActivity;
import com.dalsaza.project.activity.PickedAlbumActivity;
import com.dalsaza.project.activity.PricticeActivity;
import com.dalsaza.project.activity.ProductsActivity;
import com.dalsaza.project.backend.BackendStore;
import com.dalsaza.project.entity.BannerItem;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.fragment.BannerItemFragment;
import com.dalsaza.project.fragment.BookDescription;
import com.dalsaza.project.fragment.Bookstorefragement;
import com.dalsaza.project.fragment.CategoryFragment;
import com.dalsaza.project.fragment.DiscoverFragment;
import com.dalsaza.project.fragment.New_DiscoverFragment;
import com.dalsaza.project.fragment.RecReadFragment;
import com.dalsaza.project.ui.view.MyListView;
import com.dalsaza.project.util.audioplay.BookAudioPlayManager;
import com.dalsaza.project.view.swipetoloadlayout.SwipeToLoadLayout;
import com.lansalix.async.trans.TaskInfo;
import com.lansalix.async.trans.TaskListener;
import com.lansalix.async.trans.TransmissionManager;
import com.lansalix.async.trans.internal.TransmissionService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens and fragments nothing in the app opens, started by the host as an intent or in a bare activity; the download library. */
@RunWith(RobolectricTestRunner.class)
public class RestJobsTest {

    /**
     * Runs once before any test, so every test talks to the same running backend; the result is
     * dropped here, and later tests call backend() again to reach the store and base URL.
     */
    @BeforeClass
    public static void backend() {
        TestSupport.backend();
    }

    private static boolean shows(Activity a, String... texts) {
        // True only when each given text is among the texts TestSupport gathers from the activity;
        // with no texts it is true, because containsAll of an empty list holds.
        return TestSupport.texts(a).containsAll(Arrays.asList(texts));
    }

    private static Intent clickRow(Activity a, int position) {
        // The list is found by the id swipe_target, so this helper fits only screens whose list
        // has that id.
        AbsListView list = a.findViewById(R.id.swipe_target);
        // getChildAt counts from the first visible row, so position matches the adapter position
        // only while the list is scrolled to the top; the position is also passed as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        // The shadow hands back the next intent the activity started, or null if the click started
        // nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist and can be searched as
        // soon as host returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    @Test
    public void booksListShowsTheCategorysBooksAndOpensOne() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BooksListActivity.class)
                .putExtra("cate_id", 3).putExtra("cate_name", "英文读物");
        BooksListActivity a = Robolectric.buildActivity(BooksListActivity.class, start).setup().get();
        // The category name extra is expected as the screen's title text, next to the two books of
        // category 3.
        assertTrue(TestSupport.settle(5000, () -> shows(a, "英文读物", "A Little Reader", "Tiny Tales")));

        Intent book = clickRow(a, 1);
        // Row 1, the second book, opens BookActivity, and its id arrives as the string "4", not an
        // int.
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("4", book.getStringExtra("tushu_id"));

        // Copying start keeps the cate_name extra; only cate_id is replaced.
        Intent tales = new Intent(start).putExtra("cate_id", 1); // 16 books: a page of 15 and a page of one
        BooksListActivity list = Robolectric.buildActivity(BooksListActivity.class, tales).setup().get();
        GridView grid = list.findViewById(R.id.swipe_target);
        SwipeToLoadLayout swipe = list.findViewById(R.id.swipe_container);
        assertTrue(TestSupport.settle(5000, () -> grid.getCount() == 15));
        // A second round checks that after a refresh, loading more fetches page 2 again rather
        // than going on past it.
        for (int round = 0; round < 2; round++) { // page 2 loads again after a refresh
            HomeJobsTest.pull(grid, true);
            // Judged by these checks, pull with true loads more: 15 + 1 = 16 rows, and the
            // loading-more state must be over.
            assertTrue(TestSupport.settle(5000, () -> grid.getCount() == 16 && !swipe.isLoadingMore()));
            HomeJobsTest.pull(grid, false);
            // Pull with false refreshes: the list goes back to the first 15 rows and the
            // refreshing state ends.
            assertTrue(TestSupport.settle(5000, () -> grid.getCount() == 15 && !swipe.isRefreshing()));
        }
    }

    @Test
    public void pickedAlbumClickIsCountedAndOpensItsPage() {
        PickedAlbumActivity a = Robolectric.buildActivity(PickedAlbumActivity.class).setup().get();
        assertTrue(TestSupport.settle(5000, () -> shows(a, "Morning talks", "0人已订阅")));

        // The first album opens its page in a browser-style ACTION_VIEW intent rather than an app
        // screen.
        Intent page = clickRow(a, 0);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("ad/1.html"));
        // A short wait before refreshing lets the click's count request complete, so the reload
        // sees the new count.
        TestSupport.settle(300);
        ((com.dalsaza.project.view.swipetoloadlayout.SwipeToLoadLayout) a.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        // After the refresh, the album's count has gone from 0 to 1.
        assertTrue(TestSupport.settle(5000, () -> shows(a, "1人已订阅")));
    }

    @Test
    public void sleepTimerChoiceSetsThePlayersTimer() {
        BookPlayTimingModelActivity a = Robolectric.buildActivity(BookPlayTimingModelActivity.class).setup().get();
        assertTrue(shows(a, "不开启", "播放完本章", "30分钟后", "取消"));
        AbsListView list = a.findViewById(R.id.list_all_timing);
        // Row 5 is expected to be the 30-minute choice: 30 * 60 * 1000 = 1,800,000 ms goes to the
        // player's timer.
        list.performItemClick(list.getChildAt(5), 5, 5);
        assertEquals(30 * 60 * 1000, BookAudioPlayManager.getInstance().getTiming_model());

        a.findViewById(R.id.text_close).performClick();
        // The close text finishes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void categoryListOpensACategorysPractices() {
        CategoryActivity a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        assertTrue(TestSupport.settle(5000, () -> shows(a, "全部", "Greetings", "Travel")));

        // Row 2 passes category id 2 as an int extra to ProductsActivity.
        Intent products = clickRow(a, 2);
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        assertEquals(2, products.getIntExtra("LOAD_CategoryID", 0));
    }

    @Test
    public void bookstoreShowsEachSectionWithItsBooks() {
        FragmentActivity a = host(new Bookstorefragement());
        assertTrue(TestSupport.settle(5000, () -> shows(a, "精选推荐", "Short English Stories", "阅读", "A Little Reader")));

        // The backend's section list is changed in place so the next fragment loads no sections.
        JSONArray sections = TestSupport.backend().getStore().getSections();
        // A copy is kept so the finally block can restore the list even if the assertion fails.
        List<Object> all = new ArrayList<>(sections);
        sections.clear();
        try {
            host(new Bookstorefragement());
            // With no sections to show, the test only checks that the loading dialog was shown and
            // then dismissed.
            assertTrue(TestSupport.settle(5000, () -> !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            sections.addAll(all);
        }
    }

    @Test
    public void categoryFragmentOpensACategorysPractices() {
        FragmentActivity a = host(new CategoryFragment());
        assertTrue(TestSupport.settle(5000, () -> shows(a, "全部", "Greetings", "Travel")));
        AbsListView list = a.findViewById(R.id.categorys_list);
        // This list has its own id, categorys_list, so clickRow does not apply.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent products = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        assertEquals(1, products.getIntExtra("LOAD_CategoryID", 0));

        // The old adapter is kept so the reload can be recognised by a new adapter instance.
        Object before = list.getAdapter();
        HomeJobsTest.pull(list, false);
        // Straight after the pull, the refreshing text is shown.
        assertTrue(shows(a, "正在刷新..."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list reloads 2 s after the pull
        // The reload must swap the adapter, show the categories again and hide the refreshing
        // text.
        assertTrue(TestSupport.settle(5000, () -> list.getAdapter() != before && shows(a, "Greetings") && !shows(a, "正在刷新...")));
    }

    @Test
    public void categoryFragmentOfflineOffersRetryThatLoadsTheCategories() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be put back for the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the fragment shows its retry view instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentActivity a = host(new CategoryFragment());
        View retry = a.findViewById(R.id.category_tryagain);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The network is restored before the click, so the retry's load can succeed.
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        assertTrue(TestSupport.settle(5000, () -> shows(a, "全部", "Greetings", "Travel")));
        // A successful load hides the retry view completely (GONE, not INVISIBLE).
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void bookDescriptionShowsTheBookHandedIn() {
        BookInfoBean info = new BookInfoBean();
        info.setTitle("Tiny Tales");
        info.setTushu_desc("Four short tales.");
        BookDescription f = new BookDescription();
        // The data is handed in before the fragment is added, so it is there when the view is
        // built.
        f.setData(info);
        FragmentActivity a = host(f);
        // The description is expected behind two ideographic spaces (U+3000), the usual indent for
        // Chinese paragraphs.
        assertTrue(shows(a, "Tiny Tales", "\u3000\u3000Four short tales."));
    }

    @Test
    public void recommendCardShowsItsText() {
        FragmentActivity a = host(new RecReadFragment());
        // The title is compared with the string resource itself, so the check holds in any locale.
        String text = a.getString(R.string.listen_fragment_subscribe_recommend);
        assertEquals(text, ((TextView) a.findViewById(R.id.frag_read_title)).getText().toString());
    }

    @Test
    public void discoverScreensShowTodaysPracticeAndOpenIt() {
        // Both discover fragments are held to the same expectations.
        for (Fragment f : new Fragment[]{new DiscoverFragment(), new New_DiscoverFragment()}) {
            FragmentActivity a = host(f);
            assertTrue(TestSupport.settle(5000, () -> shows(a, "Meeting people", "Say hello to someone new.", "At the hotel", "Booking a room.")));
            ViewPager banner = a.findViewById(R.id.banner);
            // The banner must hold exactly one page, and it must have been laid out with a height.
            assertTrue(banner.getChildCount() == 1 && banner.getChildAt(0).getHeight() > 0);
            View today = a.findViewById(R.id.today_update_product);
            assertTrue(today.getHeight() > 0);
            today.performClick();
            Intent practice = shadowOf(a).getNextStartedActivity();
            assertEquals(PricticeActivity.class.getName(), practice.getComponent().getClassName());
            // Today's practice opens PricticeActivity with its id "101" as a string extra.
            assertEquals("101", practice.getStringExtra("pid"));
            for (int id : new int[]{R.id.week_hot, R.id.review_products}) {
                GridView grid = a.findViewById(id);
                // Index 11 is the twelfth cell, which may lie below the screen at first.
                View cell = grid.getChildAt(11);
                // Passing true scrolls at once, so the cell is in view without waiting for an
                // animation.
                cell.requestRectangleOnScreen(new Rect(0, 0, cell.getWidth(), cell.getHeight()), true);
                TestSupport.settle(100);
                // The cell must be really visible before the click counts as a user's tap.
                assertTrue(cell.getGlobalVisibleRect(new Rect()));
                grid.performItemClick(cell, 11, 11);
                // In both grids, the twelfth cell opens practice "112".
                assertEquals("112", shadowOf(a).getNextStartedActivity().getStringExtra("pid"));
            }
        }
    }

    @Test
    public void discoverScreensShowTheirPracticesWhenNoReleaseIsPublished() {
        BackendStore store = TestSupport.backend().getStore();
        // Changes the store's published-update record for the no-release case of this test.
        store.publishUpdate("", "", "0");
        try {
            for (Fragment f : new Fragment[]{new DiscoverFragment(), new New_DiscoverFragment()}) {
                FragmentActivity a = host(f);
                assertTrue(TestSupport.settle(5000, () -> shows(a, "Meeting people", "At the hotel")));
                // A further wait, then the same check, makes sure the practices stay shown and are
                // not cleared by a later step.
                TestSupport.settle(500);
                assertTrue(shows(a, "Meeting people", "At the hotel"));
            }
        } finally {
            // The finally block restores the published update even if an assertion failed, so
            // other tests keep their usual data.
            store.publishUpdate("255", "", "0");
        }
    }

    /** Taps the picture of a banner of the given type and address; returns the screen it started. */
    private static Intent tapBanner(int type, String url) {
        BannerItem item = new BannerItem();
        item.setType(type);
        item.setUrl(url);
        BannerItemFragment banner = new BannerItemFragment();
        // The banner data is set before hosting, so the fragment has it when the image is clicked.
        banner.setBanner(item);
        FragmentActivity a = host(banner);
        // Tapping the image is what starts the screen; the intent is read right after.
        a.findViewById(R.id.banner_img).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void bannersWhoseIdIsTheLastParameterOpenTheirBookAndPractice() {
        // Type 2 takes the value of the last query parameter as the book id: "tushu_id=4" gives
        // "4".
        Intent opened = tapBanner(2, "http://m.sample.example/book?tushu_id=4");
        assertEquals(BookActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("4", opened.getStringExtra("tushu_id"));

        // Type 3 does the same for a practice: "Id=101" gives pid "101".
        opened = tapBanner(3, "http://m.sample.example/practice?Id=101");
        assertEquals(PricticeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("101", opened.getStringExtra("pid"));
    }

    @Test
    public void myListViewPulledPastItsHeaderAndReleasedAsksItsListenerToRefresh() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is the whole content view, so it gets a real size to measure drags against.
        MyListView list = new MyListView(a);
        a.setContentView(list);
        AtomicInteger refreshes = new AtomicInteger();
        list.setOnRefreshListener(refreshes::incrementAndGet);
        // a drag longer than three times the height of the list's header, then the release
        float[] ys = {10, 30, 2000, 2000};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Every event shares this down time and takes t + i as its own time, so the events stay in
        // order.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // All events are at x = 100; only y changes, from 10 down to 2000.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, ys[i], 0));
        }
        // Exactly one refresh: the release fires the listener once, not once per move.
        assertEquals(1, refreshes.get());
    }

    /**
     * The download library's example: bind TransmissionService (the host hands Robolectric the binder the system
     * would), add a task for a file of the backend, and follow its progress to the end.
     */
    @Test
    public void transmissionManagerDownloadsAFileWithProgress() throws Exception {
        // External storage is reported as mounted so the library has somewhere to save the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        TransmissionService service = Robolectric.buildService(TransmissionService.class).create().get();
        // Binding to TransmissionService now returns this service's binder, since there is no
        // system to start it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TransmissionService.class), service.onBind(null));

        TransmissionManager manager = TransmissionManager.getInstance();
        // The manager can only take tasks once its binding is done.
        assertTrue(TestSupport.settle(2000, manager::isInitialized));
        // Thread-safe lists let the test read them while the listener is still adding to them.
        final List<Long> progress = new CopyOnWriteArrayList<>();
        final List<Integer> states = new CopyOnWriteArrayList<>();
        manager.registerTaskListener(new TaskListener() {
            @Override
            public void onStateChanged(TaskInfo task) {
                states.add(task.state);
            }

            @Override
            public void onProgressChanged(TaskInfo task) {
                progress.add(task.position);
            }
        });
        TaskInfo task = new TaskInfo();
        task.id = "ch11";
        task.remote_path = TestSupport.backend().getBaseUrl() + "media/ch11.mp3";
        // addTask takes a list; a single task is wrapped with singletonList.
        manager.addTask(Collections.singletonList(task));

        assertTrue(TestSupport.settle(8000, () -> states.contains(TaskInfo.State.STATE_COMPLETED)));
        // The served file is 15984 bytes long.
        assertEquals(15984L, task.length);
        // The last progress report equals the full length, so progress reached the end.
        assertEquals(Long.valueOf(task.length), progress.get(progress.size() - 1));
        // The file saved at the task's local path has the same length.
        assertEquals(task.length, new File(task.local_path).length());

        // re-added with a partial file on disk, the task asks for the rest of the file
        byte[] served = java.nio.file.Files.readAllBytes(new File("stubs/server/data/media/ch11.mp3").toPath());
        // The partial file sits in the same directory as the finished one, named by the SHA-256
        // hex of the remote address.
        File partial = new File(new File(task.local_path).getParentFile(), org.apache.commons.codec.digest.DigestUtils.sha256Hex(task.remote_path));
        // Only the first 4096 bytes are written, leaving 15984 - 4096 = 11888 bytes to fetch.
        java.nio.file.Files.write(partial.toPath(), Arrays.copyOf(served, 4096));
        // Clearing the states keeps the first task's completion from satisfying the next wait.
        states.clear();
        TaskInfo again = new TaskInfo();
        again.id = "ch11 again";
        again.remote_path = task.remote_path;
        manager.addTask(Collections.singletonList(again));
        assertTrue(TestSupport.settle(8000, () -> states.contains(TaskInfo.State.STATE_COMPLETED)));
        // A byte-for-byte match shows the rest was joined to the partial file to form the whole
        // file.
        assertArrayEquals(served, java.nio.file.Files.readAllBytes(new File(again.local_path).toPath()));
        // Destroying the manager lets later tests start with a fresh one.
        manager.destroy(true);
    }
}
