/*
 * Follows the oral-practice features end to end under Robolectric against the shared backend. It
 * covers the oral training tab's categories, the paged product list, sentence practice with
 * collecting and sharing, speaking and grading, offline retry, and the follow-read screen reached
 * by downloading a book chapter. Audio is faked through ShadowMediaPlayer, which gives each source
 * a fixed length, and ShadowAudioRecord, which is fed generated PCM so a recording can be loud or
 * silent. Screens are reached by reading the next started Intent and building that activity with
 * next, and list paging is driven by synthetic touches in pullUp. Tests that cut the network keep
 * the earlier NetworkInfo and put it back.
 */
package com.dalsaza.project;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.MyApplication;
import com.dalsaza.project.activity.LoginActivity;
import com.dalsaza.project.activity.NewHomeActivity;
import com.dalsaza.project.activity.OralEvaluationActivity;
import com.dalsaza.project.activity.PricticeActivity;
import com.dalsaza.project.activity.ProductsActivity;
import com.dalsaza.project.activity.SpeekingActivity;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.activity.BookCategoryListActivity;
import com.dalsaza.project.activity.BookPlayerActivity;
import com.dalsaza.project.db.AudioChapterDao;
import com.dalsaza.project.entity.AudioChapterDownload;
import com.dalsaza.project.service.DownloadService;
import com.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OralJobsTest {

    @BeforeClass
    public static void backend() {
        TestSupport.backend();
    }

    /** The speaker: every MediaPlayer source plays for two seconds. */
    private static void speaker() {
        // MediaInfo(2000, 0) gives a 2000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** The microphone: a loud 440 Hz tone, or silence. */
    private static void microphone(boolean loud) {
        // Replaces the shadow's static source; the anonymous class keeps a running sample counter,
        // so the sine continues smoothly across buffers.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples, low byte then high; i + 1 < size leaves an
                // odd last byte untouched. At 16000 samples a second, a 440 Hz cycle spans about
                // 36.4 samples, peaking at 12000 out of 32767.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short v = loud ? (short) (12000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0)) : 0;
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(size / 32); // as fast as a microphone gives: 32 bytes a millisecond at 16 kHz
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recording thread can still see it.
                    Thread.currentThread().interrupt();
                }
                // Always reports a full read of size bytes.
                return size;
            }
        });
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the expected and actual class names when the app opened a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void oralTrainingCategoryPracticesSentenceAndGrade() throws Exception {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Lets the tab switch commit so the fragment's view exists before it is looked up.
        TestSupport.settle(300);
        ListView categories = home.getSupportFragmentManager().findFragmentById(R.id.contentLayout).getView().findViewById(R.id.swipe_target);
        // The wait result is not asserted; the text check below fails if the categories never
        // loaded.
        TestSupport.settle(5000, () -> categories.getAdapter() != null);
        assertTrue(TestSupport.texts(home).containsAll(List.of("全部", "Greetings", "Travel")));
        TestSupport.screenshot(home, "oral_categories");

        // Clicks the first category; a null view suffices because only the position and id are
        // passed on.
        categories.performItemClick(null, 0, 0);
        ProductsActivity products = next(home, ProductsActivity.class);
        PullToRefreshListView pull = products.findViewById(R.id.pullToRefreshListView1);
        ListView list = pull.getRefreshableView();
        assertTrue(TestSupport.settle(5000, () -> list.getAdapter().getCount() == 12)); // a page of ten, with the loading rows
        assertTrue(TestSupport.texts(products).containsAll(List.of("全部", "Meeting people", "Greetings")));
        TestSupport.screenshot(products, "oral_products");
        pullUp(pull);
        // A second page raises the adapter count from 12 to 14.
        assertTrue(TestSupport.settle(5000, () -> list.getAdapter().getCount() == 14));
        pullUp(pull);
        // A pull past the last page gives a toast instead of a request.
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());

        // Position 1 is the first product, since the adapter count also includes loading rows.
        list.performItemClick(null, 1, 1);
        PricticeActivity practice = next(products, PricticeActivity.class);
        ListView sentences = practice.findViewById(R.id.content_list);
        TestSupport.settle(5000, () -> sentences.getAdapter() != null);
        assertTrue(TestSupport.texts(practice).containsAll(List.of("Meeting people", "meet", "遇见", "time")));
        TestSupport.screenshot(practice, "oral_practice");

        practice.findViewById(R.id.collect_icon).performClick();
        // Collecting while logged out opens login instead of collecting.
        LoginActivity login = next(practice, LoginActivity.class);
        ((TextView) login.findViewById(R.id.et_login_email)).setText("13800000001");
        ((TextView) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_Longine).performClick();
        TestSupport.settle(5000, login::isFinishing);
        // Clicked again after login, so the collect request now carries the user.
        practice.findViewById(R.id.collect_icon).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        practice.findViewById(R.id.share).performClick();
        // Picks the first option in the share dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_book_one).performClick();
        assertEquals("WEIXIN 分享成功", ShadowToast.getTextOfLatestToast());

        // Set before the speaking screen opens, so its playback has a 2000 ms source.
        speaker();
        sentences.performItemClick(null, 0, 0);
        SpeekingActivity speaking = next(practice, SpeekingActivity.class);
        speaking.findViewById(R.id.play).performClick();
        TextView playLabel = speaking.findViewById(R.id.text_play);
        // Waits for the play label to switch to its playing text; the next click stops playback
        // before recording.
        assertTrue(TestSupport.settle(5000, () -> "暂停".equals(playLabel.getText().toString())));
        speaking.findViewById(R.id.play).performClick();
        String loud = speak(speaking, true);
        TestSupport.screenshot(speaking, "oral_speaking");
        View replay = speaking.findViewById(R.id.replay);
        replay.performClick();
        // Replay turns enabled again once its playback ends, and recording waits for that.
        assertTrue(TestSupport.settle(5000, replay::isEnabled));
        String silent = speak(speaking, false);
        // A silent recording is graded "0".
        assertEquals("0", silent);
        // The loud tone must grade differently from silence.
        assertNotEquals(silent, loud);
    }

    @Test
    public void oralTrainingOfflineOffersRetryThatLoadsTheCategories() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        TestSupport.settle(300);
        View retry = home.findViewById(R.id.category_tryagain);
        // Offline, the tab shows the retry view instead of loading categories.
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Restores the original network before retrying, so the retry can reach the backend.
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        assertTrue(TestSupport.settle(5000, () -> TestSupport.texts(home).containsAll(List.of("全部", "Greetings", "Travel"))));
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void shadowReadChapterScoresALine() throws Exception {
        // Home → categories → "日常口语" → the free book "Daily Talk" → its chapter "A cup of tea",
        // downloaded through the app (login at the gate, the non-Wi-Fi question, the download service).
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        TestSupport.settle(300);
        AbsListView groups = home.getSupportFragmentManager().findFragmentById(R.id.contentLayout).getView().findViewById(R.id.swipe_target);
        // Not asserted; the steps after it fail if the groups never arrive.
        TestSupport.settle(3000, () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
        AbsListView grid = groups.getAdapter().getView(0, null, groups).findViewById(R.id.grid_books);
        // Clicks the grid's second cell, built from the adapter, so it does not rely on the grid's
        // layout.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        BookCategoryListActivity category = next(home, BookCategoryListActivity.class);
        AbsListView books = category.findViewById(R.id.swipe_target);
        TestSupport.settle(3000, () -> books.getAdapter() != null && books.getAdapter().getCount() > 0);
        books.getAdapter().getView(0, null, books).findViewById(R.id.linear_book_one).performClick();
        BookActivity book = next(category, BookActivity.class);
        ExpandableListView catalog = book.findViewById(R.id.catalog_fragment_expand);
        assertTrue(TestSupport.settle(3000, () -> catalog.getExpandableListAdapter() != null));
        // Builds a fresh chapter view on every call, so each click uses a view bound to the
        // chapter's current download state.
        Supplier<View> chapter = () -> catalog.getExpandableListAdapter().getChildView(0, 0, false, null, catalog).findViewById(R.id.relayout_root);
        chapter.get().performClick();
        // The chapter click opens login only when no user is signed in; otherwise it goes straight
        // to the download question.
        if (shadowOf(book).peekNextStartedActivity() != null) {
            LoginActivity login = next(book, LoginActivity.class);
            ((TextView) login.findViewById(R.id.et_login_email)).setText("13800000001");
            ((TextView) login.findViewById(R.id.et_login_password)).setText("123456");
            login.findViewById(R.id.btn_Longine).performClick();
            assertTrue(TestSupport.settle(5000, login::isFinishing));
            chapter.get().performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.w_delete_ok).performClick();
        // Robolectric records a started service without running it, so the service is built and
        // started by hand with flags 0 and start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // Waits until the stored download record exists with state 3.
        assertTrue(TestSupport.settle(8000, () -> {
            AudioChapterDownload d = AudioChapterDao.getInstence().getAudioChapter(2, MyApplication.getPhone(), 30, 31);
            return d != null && d.getDownload_state() == 3;
        }));

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // the chapter's three seconds
        // The downloaded chapter now opens the player instead of the download question.
        chapter.get().performClick();
        BookPlayerActivity player = next(book, BookPlayerActivity.class);
        player.findViewById(R.id.linear_more).performClick();
        player.findViewById(R.id.linear_gendu).performClick();
        OralEvaluationActivity oral = next(player, OralEvaluationActivity.class);
        ListView lines = oral.findViewById(R.id.list_oral);
        // The follow-read list holds the English lines; the translations stay on the player's lyric page.
        assertEquals(2, lines.getAdapter().getCount());
        assertTrue(TestSupport.texts(oral).containsAll(List.of("Can I have a cup of tea, please?", "Sure, here you are.")));
        View row = lines.getChildAt(0);
        row.findViewById(R.id.image_play).performClick();
        // The progress bar shows while the line plays.
        assertTrue(row.findViewById(R.id.pb_progressbar).isShown());
        TestSupport.screenshot(oral, "oral_follow_read");
        microphone(true);
        row.findViewById(R.id.image_recording).performClick();
        // Records for about one second of the loud tone before stopping.
        TestSupport.settle(1000);
        row.findViewById(R.id.image_recording).performClick();
        TextView badge = row.findViewById(R.id.text_score);
        assertTrue(TestSupport.settle(5000, badge::isShown));
        TestSupport.screenshot(oral, "oral_follow_read_scored");
        // A loud recording must score above zero.
        assertTrue(Integer.parseInt(badge.getText().toString()) > 0);

        // playing the second line, the list follows playback to it (out of touch mode a selection shows)
        lines.requestFocusFromTouch();
        lines.getChildAt(1).findViewById(R.id.image_play).performClick();
        // Waits until playback moves the list's selection to the second line.
        assertTrue(TestSupport.settle(2000, () -> lines.getSelectedItemPosition() == 1));
        // the last line plays on to the end of the track; then no row is left showing playback
        for (int t = 0; t < 3000; t += 100) {
            // Moves the main looper's clock forward 100 ms at a time for 3000 ms, so timed
            // playback callbacks run in order until the track ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        for (int i = 0; i < lines.getChildCount(); i++) {
            // Checks every laid-out row: none may still show the progress bar.
            assertFalse(lines.getChildAt(i).findViewById(R.id.pb_progressbar).isShown());
        }
    }

    /** Records for a second from the given microphone, stops, and returns the grade shown. */
    private static String speak(SpeekingActivity speaking, boolean loud) {
        microphone(loud);
        TextView grade = speaking.findViewById(R.id.grade_score_info);
        // Clears the grade, so the wait below sees only the new result.
        grade.setText("");
        speaking.findViewById(R.id.recrod).performClick();
        TestSupport.settle(1000);
        speaking.findViewById(R.id.recrod).performClick();
        // Waits until the grade is both shown and not empty.
        assertTrue(TestSupport.settle(5000, () -> grade.isShown() && grade.length() > 0));
        return grade.getText().toString();
    }

    /** A finger dragging the list up past its end and letting go. */
    @Test
    public void practiceListLoadsOnPullUpAfterTheFirstPageFailed() {
        // Builds the screen while offline so its first page load fails, then restores the network
        // before the pull.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        shadowOf(cm).setActiveNetworkInfo(online);
        PullToRefreshListView pull = products.findViewById(R.id.pullToRefreshListView1);
        pullUp(pull);
        // The pull then loads a full first page, bringing the adapter count to 12.
        assertTrue(TestSupport.settle(5000, () -> pull.getRefreshableView().getAdapter().getCount() == 12));
    }

    private static void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Moves to the last row first, so the drag starts from the list's end.
        list.setSelection(list.getCount() - 1);
        TestSupport.settle(100);
        long t = SystemClock.uptimeMillis();
        // The finger presses at 300, moves to 250 and then 100, a 200 px upward drag, and lifts at
        // 100.
        int[] ys = {300, 250, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Events are spaced 50 ms apart at a fixed x of 100.
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            pull.dispatchTouchEvent(e);
            // Each event is recycled after dispatch, since obtain draws it from a shared pool.
            e.recycle();
        }
    }
}
