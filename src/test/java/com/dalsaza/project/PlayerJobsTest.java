/*
 * Drives the audio player flows: downloading chapters from a book's catalogue, playing them
 * through Robolectric's ShadowMediaPlayer, the mini player and chapter sheet, listening history,
 * feedback, play modes, the stop timer and buying from inside the player. The helpers are chained
 * in order: login sets the session, openBook reaches the catalogue, download runs DownloadService
 * until its broadcast reports the chapter, and openPlayer registers media durations and opens
 * BookPlayerActivity. Time passes only when play or TestSupport.settle advance the main looper, so
 * playback position and lyric highlighting follow those calls. BookAudioPlayManager is a singleton
 * and downloaded chapters outlive one test, so tests stop playback and accept chapters already on
 * disk.
 */
package com.dalsaza.project;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.MyApplication;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.activity.BookCategoryListActivity;
import com.dalsaza.project.activity.BookPayActivity;
import com.dalsaza.project.activity.BookPlayerActivity;
import com.dalsaza.project.activity.ListenHistoryActivity;
import com.dalsaza.project.activity.LoginActivity;
import com.dalsaza.project.activity.NewHomeActivity;
import com.dalsaza.project.activity.PlayChapterActivity;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.service.DownloadService;
import com.dalsaza.project.util.FileUtil;
import com.dalsaza.project.util.audioplay.BookAudioPlayManager;
import com.dalsaza.project.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// A tall screen, so the book page lays out its whole catalogue (below the book details) without scrolling.
@Config(qualifiers = "w360dp-h1400dp")
public class PlayerJobsTest {

    @BeforeClass
    public static void backend() {
        TestSupport.backend();
    }

    @After
    public void unpaid() {
        // Both payment flags are static; clearing them stops a paid state from carrying into the
        // next test.
        PayTask.PAID = false;
        WXAPIFactory.WX_APP_PAYS = false;
    }

    private static void login(String phone, String password) {
        // Logs in from a bare LoginActivity; the session lives in MyApplication, so a home screen
        // built afterwards sees it.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_email)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_Longine).performClick();
        assertTrue(TestSupport.settle(5000, MyApplication::getLoginState));
    }

    /** Home → categories tab → category at index → first book's page. */
    private static BookActivity openBook(NewHomeActivity home, int category) {
        android.support.v4.app.FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        TestSupport.settle(3000, () -> home.findViewById(R.id.grid_books) != null);
        AdapterView<?> grid = home.findViewById(R.id.grid_books);
        // The category index picks both the cell passed as the clicked view and the position.
        grid.performItemClick(grid.getChildAt(category), category, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(BookCategoryListActivity.class, next).setup().get();
        // Waits until the first book row is on screen before tapping it.
        TestSupport.settle(3000, () -> list.findViewById(R.id.linear_book_one) != null && list.findViewById(R.id.linear_book_one).isShown());
        list.findViewById(R.id.linear_book_one).performClick();
        BookActivity book = Robolectric.buildActivity(BookActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // More than one catalogue child means at least one chapter row has been laid out beside
        // its section row.
        TestSupport.settle(3000, () -> book.findViewById(R.id.catalog_fragment_expand) != null
                && ((ExpandableListView) book.findViewById(R.id.catalog_fragment_expand)).getChildCount() > 1);
        return book;
    }

    /** Taps the chapter titled so in the book's catalogue, confirms the non-Wi-Fi question, runs the service the app starts and waits for the file. */
    private static void download(Activity host, String title) {
        ExpandableListView list = host.findViewById(R.id.catalog_fragment_expand);
        View row = null;
        // Keeps the last row showing the title; the title must be visible in the catalogue or row
        // stays null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(host).contains(title) && hasText(list.getChildAt(i), title)) {
                row = list.getChildAt(i);
            }
        }
        // The row's icon, by the resource it was made from, tells whether the chapter is already
        // downloaded.
        if (((ShadowDrawable) Shadow.extract(((ImageView) row.findViewById(R.id.catalog_act_child_item_tv_load)).getDrawable())).getCreatedFromResId() == R.mipmap.icon_xiazai_over) {
            return; // already on disk from an earlier test of this run (the app's database outlives one test)
        }
        // A one-element array lets the receiver record completion for the wait below.
        final boolean[] done = {false};
        // Registered before the tap so no progress broadcast is missed.
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BookChaptersBean c = (BookChaptersBean) intent.getSerializableExtra("data");
                // Only a broadcast for this title in state 3 counts, and |= keeps done true once
                // set.
                done[0] |= c != null && title.equals(c.getTitle()) && c.getState() == 3;
            }
        }, new IntentFilter("com.dalsaza.download"));
        row.findViewById(R.id.relayout_root).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The non-Wi-Fi question does not always show, so it is confirmed only when it is open.
        if (ask != null && ask.isShowing()) {
            ask.findViewById(R.id.w_delete_ok).performClick();
        }
        // The app only queues the service; the test builds it and runs one start command itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        assertTrue(TestSupport.settle(8000, () -> done[0]));
    }

    /** Registers the decrypted file with the host's media player, taps the downloaded chapter and opens the player it starts. */
    private static BookPlayerActivity openPlayer(Activity host, String title) {
        // Durations of 5000 and 3000 ms let the shadow player report a length for each local file;
        // 5000 ms shows as "00:05".
        for (String[] file : new String[][]{{"ch11", "5000"}, {"ch12", "3000"}}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtil.LOCAL_SPEECH_PATH + "/" + file[0] + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(file[1]), 0));
        }
        ExpandableListView list = host.findViewById(R.id.catalog_fragment_expand);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), title)) {
                list.getChildAt(i).findViewById(R.id.relayout_root).performClick();
            }
        }
        // Tapping a downloaded chapter starts the player screen, built here from the queued
        // intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        BookPlayerActivity player = Robolectric.buildActivity(BookPlayerActivity.class, intent).setup().get();
        TestSupport.settle(300);
        return player;
    }

    /** Lets the host's clock run while the media player plays. */
    private static void play(long millis) {
        // Steps of 100 ms let periodic progress and lyric updates run at each step; the total
        // rounds up to whole steps, so 250 gives three steps, 300 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static boolean hasText(View v, String text) {
        // contentEquals compares the text as a CharSequence, so styled text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the services the app started, as the host would. */
    private static void runStartedServices() throws Exception {
        Intent intent;
        // Runs each queued service by its class name until the queue is empty, so work the app
        // hands to services on pause or stop is done before history is read.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    private static TextView lyric(Activity player, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText matches text contained in a view, ignoring case, so only the two lyric
        // line ids are accepted.
        player.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() == R.id.w_lrc_en || v.getId() == R.id.w_lrc_cn) {
                return (TextView) v;
            }
        }
        // Null when neither lyric line shows the text.
        return null;
    }

    /** Drags the seek bar's thumb to the given fraction and lets go. */
    private static void seek(SeekBar bar, float fraction) {
        // The x position is measured across the track between the paddings: for width 300, padding
        // 10 each side and 0.8 it is 10 + 0.8 × 280 = 234.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A press and release at the same spot moves the thumb there and ends the drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void playsADownloadedChapterWithTheLyricsFollowing() throws Exception {
        login("13800000001", "123456");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        BookActivity book = openBook(home, 0);
        download(book, "Good morning");
        BookPlayerActivity player = openPlayer(book, "Good morning");
        // The chapter starts as soon as the player opens.
        assertTrue(BookAudioPlayManager.getInstance().isPlaying());
        assertEquals("00:05", ((TextView) player.findViewById(R.id.w_total_time)).getText().toString());
        assertTrue(lyric(player, "Good morning, Tom.").isShown());
        assertTrue(lyric(player, "早上好，汤姆。").isShown());

        // After 2 s of the 5 s chapter the second lyric line is highlighted and the first is not.
        play(2000);
        assertEquals("00:02", ((TextView) player.findViewById(R.id.w_current_time)).getText().toString());
        int highlight = player.getResources().getColor(R.color.new_orange);
        assertEquals(highlight, lyric(player, "How are you today?").getCurrentTextColor());
        assertNotEquals(highlight, lyric(player, "Good morning, Tom.").getCurrentTextColor());

        // 0.8 of 5000 ms puts playback near 4000 ms, where the third line is current.
        seek(player.findViewById(R.id.w_seek), 0.8f);
        play(200);
        assertEquals(highlight, lyric(player, "I am fine, thank you.").getCurrentTextColor());
        player.findViewById(R.id.w_play).performClick();
        assertFalse(BookAudioPlayManager.getInstance().isPlaying());

        ViewPager pages = player.findViewById(R.id.viewpager_content);
        pages.setCurrentItem(0);
        // Page 0 shows the played share, which after the seek begins with 8.
        TestSupport.settle(3000, () -> TestSupport.texts(player).stream().anyMatch(t -> t.startsWith("已播放至8")));
        assertTrue(TestSupport.texts(player).toString(), TestSupport.texts(player).stream().anyMatch(t -> t.startsWith("已播放至8")));
    }

    @Test
    public void theMiniPlayersChapterSheetPicksAnotherChapter() throws Exception {
        login("13800000002", "654321");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        BookActivity book = openBook(home, 0);
        download(book, "Good morning");
        download(book, "Asking the way");
        openPlayer(book, "Good morning");
        play(500);
        View bar = book.findViewById(R.id.play_bottom);
        assertTrue(bar.isShown());
        assertTrue(TestSupport.texts(book).containsAll(Arrays.asList("Short English Stories", "Good morning")));
        View homeButton = home.findViewById(R.id.image_bottom_dive);
        assertTrue(homeButton.isShown());

        bar.findViewById(R.id.image_play_list).performClick();
        // The list button on the mini player starts the chapter sheet over the book page.
        PlayChapterActivity sheet = Robolectric.buildActivity(PlayChapterActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        TestSupport.settle(3000, () -> TestSupport.texts(sheet).contains("Asking the way"));
        sheet.findViewById(R.id.linear_play_model).performClick();
        // One tap on the mode button sets single-chapter looping; the next tap changes the mode
        // again.
        assertTrue(TestSupport.texts(sheet).contains("单曲循环"));
        assertEquals(BookAudioPlayManager.PLAY_MODLE_DANQU, BookAudioPlayManager.getInstance().getPlay_model());
        sheet.findViewById(R.id.linear_play_model).performClick();

        ExpandableListView list = sheet.findViewById(R.id.catalog_fragment_expand);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), "Asking the way")) {
                list.getChildAt(i).findViewById(R.id.relayout_root).performClick();
            }
        }
        // Picking a chapter closes the sheet and starts the player for it.
        assertTrue(sheet.isFinishing());
        Intent picked = shadowOf(sheet).getNextStartedActivity();
        BookPlayerActivity player = Robolectric.buildActivity(BookPlayerActivity.class, picked).setup().get();
        TestSupport.settle(300);
        assertEquals("Asking the way", BookAudioPlayManager.getInstance().getCurrentPlayParam().getSub_title());
        assertTrue(BookAudioPlayManager.getInstance().isPlaying());
        assertTrue(TestSupport.texts(player).contains("Where is the library?"));
    }

    /** Tom downloads "Good morning", plays it for 2 s and pauses it; the home screen it started from. */
    private static NewHomeActivity homeAfterPausingGoodMorningAtTwoSeconds() throws Exception {
        login("13800000001", "123456");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        BookActivity book = openBook(home, 0);
        download(book, "Good morning");
        BookPlayerActivity player = openPlayer(book, "Good morning");
        play(2000);
        player.findViewById(R.id.w_play).performClick();
        // Pausing queues service work that must run before history is read.
        runStartedServices();
        TestSupport.settle(500);
        return home;
    }

    private static ListenHistoryActivity openHistory(NewHomeActivity home) {
        home.findViewById(R.id.image_jilu).performClick();
        ListenHistoryActivity history = Robolectric.buildActivity(ListenHistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits for at least one history entry.
        TestSupport.settle(3000, () -> ((ListView) history.findViewById(R.id.swipe_target)).getCount() > 0);
        return history;
    }

    @Test
    public void historyListsAPausedChapterResumesItAndDeletesIt() throws Exception {
        NewHomeActivity home = homeAfterPausingGoodMorningAtTwoSeconds();

        ListenHistoryActivity history = openHistory(home);
        assertTrue(TestSupport.texts(history).toString(), TestSupport.texts(history).contains("Good morning"));
        // The percent must have two digits and a dot, as 2 s of a 5 s chapter gives 40 and a
        // fraction.
        assertTrue(TestSupport.texts(history).stream().anyMatch(t -> t.matches("已播放至[1-9][0-9][.][0-9]+%")));

        ListView list = history.findViewById(R.id.swipe_target);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Robolectric.buildActivity(BookPlayerActivity.class, shadowOf(history).getNextStartedActivity()).setup();
        TestSupport.settle(300);
        assertTrue(BookAudioPlayManager.getInstance().isPlaying());
        assertEquals("Good morning", BookAudioPlayManager.getInstance().getCurrentPlayParam().getSub_title());
        // At least 1900 ms allows for a little drift from the 2000 ms played before the pause.
        assertTrue(BookAudioPlayManager.getInstance().getCurrentPlayPosition() >= 1900);
        BookAudioPlayManager.getInstance().stop();
        runStartedServices();
        TestSupport.settle(500);

        ListenHistoryActivity latest = openHistory(home);
        // Delete mode, select all, then delete empties the list on screen.
        latest.findViewById(R.id.image_delete).performClick();
        latest.findViewById(R.id.text_choose_all).performClick();
        latest.findViewById(R.id.text_delete).performClick();
        assertEquals(0, ((ListView) latest.findViewById(R.id.swipe_target)).getAdapter().getCount());
        runStartedServices();
        TestSupport.settle(500);
        // Reopening shows that the deletion was kept and not only hidden.
        ListenHistoryActivity again = openHistory(home);
        assertEquals(0, ((ListView) again.findViewById(R.id.swipe_target)).getAdapter().getCount());

        // two chapters of one section: every entry shows its percent, the section's label heads the section
        login("13800000002", "654321");
        BookActivity bought = openBook(home, 0);
        for (String title : new String[]{"Good morning", "Asking the way"}) {
            download(bought, title);
            openPlayer(bought, title);
            play(500);
            BookAudioPlayManager.getInstance().stop();
            runStartedServices();
        }
        TestSupport.settle(500);
        ListView rows = openHistory(home).findViewById(R.id.swipe_target);
        // Both chapters of one section are listed, and only the first row shows the section's
        // label.
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < 2; i++) {
            TextView percent = rows.getChildAt(i).findViewById(R.id.text_audio_size);
            assertTrue(percent.isShown() && percent.getText().toString().matches("已播放至[0-9.]+%"));
            assertEquals(i == 0, rows.getChildAt(i).findViewById(R.id.text_time).isShown());
        }
        int[] label = new int[2];
        int[] title = new int[2];
        rows.getChildAt(0).findViewById(R.id.text_time).getLocationOnScreen(label);
        rows.getChildAt(0).findViewById(R.id.text_title).getLocationOnScreen(title);
        // A smaller screen y puts the label above the first chapter's title.
        assertTrue(label[1] < title[1]);
    }

    @Test
    public void playedPercentShowsInHistoryAndCatalogueUnderACommaLocale() throws Exception {
        Locale before = Locale.getDefault();
        // German formats decimals with a comma, and the default locale is JVM-wide, so it is
        // restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            NewHomeActivity home = homeAfterPausingGoodMorningAtTwoSeconds();

            ListenHistoryActivity history = openHistory(home);
            // The pattern still requires a dot, so the percent must not follow the default
            // locale's formatting.
            assertTrue(TestSupport.texts(history).stream().anyMatch(t -> t.matches("已播放至[1-9][0-9][.][0-9]+%")));
            BookActivity again = openBook(home, 0);
            assertTrue(TestSupport.texts(again).stream().anyMatch(t -> t.matches("已播放至[1-9][0-9][.][0-9]+%")));
            BookAudioPlayManager.getInstance().stop();
            runStartedServices();
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void reportsAnErrorFromThePlayerAndRefusesAnEmptyText() throws Exception {
        login("13800000001", "123456");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        BookActivity book = openBook(home, 0);
        download(book, "Good morning");
        BookPlayerActivity player = openPlayer(book, "Good morning");
        player.findViewById(R.id.linear_more).performClick();
        assertTrue(player.findViewById(R.id.linear_jiucuo).isShown());
        player.findViewById(R.id.linear_jiucuo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.settle(100);
        // The count is taken once the dialog is open so that only this submission is measured.
        int before = TestSupport.backend().getStore().getFeedback().size();

        ((EditText) dialog.findViewById(R.id.edit_account)).setText("tom@example.com");
        dialog.findViewById(R.id.btnCommit).performClick();
        // With an address but no content the dialog refuses to send and stays open.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.edit_feed_content)).setText("Line 2 has a wrong translation");
        dialog.findViewById(R.id.btnCommit).performClick();
        assertTrue(TestSupport.settle(3000, () -> "反馈成功".equals(ShadowToast.getTextOfLatestToast())));
        List<JSONObject> sent = TestSupport.backend().getStore().getFeedback();
        // Exactly one new entry reaches the backend, holding both fields as typed.
        assertEquals(before + 1, sent.size());
        assertEquals("Line 2 has a wrong translation", sent.get(sent.size() - 1).getString("Content"));
        assertEquals("tom@example.com", sent.get(sent.size() - 1).getString("Email"));
    }

    @Test
    public void historyOpensAChapterWhoseFileIsGoneAndThePlayerDownloadsItAgain() throws Exception {
        login("13800000002", "654321");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        BookActivity book = openBook(home, 0);
        download(book, "Good morning");
        BookPlayerActivity first = openPlayer(book, "Good morning");
        play(500);
        first.findViewById(R.id.w_play).performClick();
        runStartedServices();
        TestSupport.settle(500);
        File mp3 = new File(FileUtil.LOCAL_SPEECH_PATH + "/ch11.mp3");
        File aside = new File(mp3.getPath() + ".aside");
        // Moving the file away makes the chapter look downloaded but be missing on disk.
        assertTrue(mp3.renameTo(aside));
        try {
            ListenHistoryActivity history = openHistory(home);
            ListView rows = history.findViewById(R.id.swipe_target);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (hasText(rows.getChildAt(i), "Good morning")) {
                    rows.performItemClick(rows.getChildAt(i), i, i);
                    break;
                }
            }
            BookPlayerActivity player = Robolectric.buildActivity(BookPlayerActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
            TestSupport.settle(300);
            // The player cannot start without the file.
            assertFalse(BookAudioPlayManager.getInstance().isPlaying());
            // the buttons of the bottom bar, while the chapter downloads
            player.findViewById(R.id.linear_more).performClick();
            player.findViewById(R.id.linear_xunhuan).performClick();
            runStartedServices();
            // Running the queued services downloads the chapter again, after which playback
            // starts.
            assertTrue(TestSupport.settle(8000, () -> BookAudioPlayManager.getInstance().isPlaying()));
            assertTrue(TestSupport.texts(player).contains("Good morning, Tom."));
        } finally {
            // The file is put back only if no new download replaced it, and any leftover copy is
            // deleted.
            if (!mp3.exists()) {
                aside.renameTo(mp3);
            }
            aside.delete();
        }
    }

    @Test
    public void playerControlsChangeTheLyricsAndTheChapterTimerStopsAtItsEnd() throws Exception {
        login("13800000001", "123456");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        BookActivity book = openBook(home, 0);
        download(book, "Good morning");
        BookPlayerActivity player = openPlayer(book, "Good morning");
        player.findViewById(R.id.linear_more).performClick();

        player.findViewById(R.id.linear_zihao).performClick();
        TestSupport.settle(100);
        // One tap on the size button sets the lyric text to 16 sp, converted to pixels through
        // scaledDensity.
        assertEquals(16 * player.getResources().getDisplayMetrics().scaledDensity, lyric(player, "Good morning, Tom.").getTextSize(), 0.01);

        // Each tap changes which lyric lines show: first only Chinese, then only English.
        player.findViewById(R.id.linear_change_yingwen).performClick();
        TestSupport.settle(100);
        assertFalse(TestSupport.texts(player).contains("Good morning, Tom."));
        assertTrue(TestSupport.texts(player).contains("早上好，汤姆。"));
        player.findViewById(R.id.linear_change_yingwen).performClick();
        TestSupport.settle(100);
        assertTrue(TestSupport.texts(player).contains("Good morning, Tom."));
        assertFalse(TestSupport.texts(player).contains("早上好，汤姆。"));

        player.findViewById(R.id.linear_day_model).performClick();
        // The night setting paints the root view black.
        assertEquals(Color.BLACK, ((ColorDrawable) player.findViewById(R.id.relayout_root).getBackground()).getColor());
        player.findViewById(R.id.linear_xunhuan).performClick();
        assertTrue(TestSupport.texts(player).contains("单曲循环"));
        // changePlayModel changes the mode itself and returns the new one, here the mode after
        // single-chapter looping.
        assertTrue(BookAudioPlayManager.getInstance().changePlayModel() == BookAudioPlayManager.PLAY_MODLE_ALL);

        player.findViewById(R.id.linear_dingshi).performClick();
        // The timer button sets stopping at the end of the current chapter and announces it in a
        // dialog.
        assertEquals(BookAudioPlayManager.MIN_CHAPTER, BookAudioPlayManager.getInstance().getTiming_model());
        assertEquals("本章结束后停播", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_notice_content)).getText().toString());
        // 5500 ms passes the end of the 5000 ms chapter, so playback stops without moving to the
        // next chapter.
        play(5500);
        assertFalse(BookAudioPlayManager.getInstance().isPlaying());
        assertEquals("Good morning", BookAudioPlayManager.getInstance().getCurrentPlayParam().getSub_title());
    }

    @Test
    public void chaptersOfABookNotBoughtStayLockedAndTheSheetLeadsToBuying() throws Exception {
        login("13800000001", "123456");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        BookActivity book = openBook(home, 0);
        download(book, "Good morning");
        BookPlayerActivity player = openPlayer(book, "Good morning");
        // The next chapter is not bought, so the next button neither plays it nor changes the
        // current chapter.
        player.findViewById(R.id.w_next).performClick();
        TestSupport.settle(100);
        assertFalse(BookAudioPlayManager.getInstance().isPlaying());
        assertEquals("Good morning", BookAudioPlayManager.getInstance().getCurrentPlayParam().getSub_title());

        book.findViewById(R.id.play_bottom).findViewById(R.id.image_play_list).performClick();
        PlayChapterActivity sheet = Robolectric.buildActivity(PlayChapterActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        TestSupport.settle(3000, () -> TestSupport.texts(sheet).contains("Asking the way"));
        sheet.findViewById(R.id.relayout_down_subcribe).performClick();
        // A user with enough cards gets the pay-from-balance dialog from the sheet's buy button.
        assertTrue(TestSupport.settle(3000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_pay_card_count) != null));
        assertEquals("使用余额支付9.9精华卡", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_pay_card_count)).getText().toString());
    }

    /** The pay screen the host started for a result: paid in the Alipay app or in WeChat (which answers through the app's WXPayEntryActivity), its result handed back to the host. */
    private static void pay(Activity host, int payView) {
        Intent[] started = {null};
        // Skips for-result intents aimed at other screens and keeps the first pay screen intent.
        assertTrue(TestSupport.settle(5000, () -> {
            for (ShadowActivity.IntentForResult next; started[0] == null && (next = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
                started[0] = BookPayActivity.class.getName().equals(next.intent.getComponent().getClassName()) ? next.intent : null;
            }
            return started[0] != null;
        }));
        BookPayActivity pay = Robolectric.buildActivity(BookPayActivity.class, started[0]).setup().get();
        // Both flags are set, so the chosen method pays whichever it is.
        PayTask.PAID = WXAPIFactory.WX_APP_PAYS = true;
        pay.findViewById(payView).performClick();
        // Empties the application's queue so the peek below sees only what the pay button starts.
        while (shadowOf(pay).getNextStartedActivity() != null) {
            // started before, from other screens (the queue is the application's)
        }
        pay.findViewById(R.id.w_sure_pay).performClick();
        if (payView == R.id.w_wechate_pay_view) {
            assertTrue(TestSupport.settle(5000, () -> shadowOf(pay).peekNextStartedActivity() != null));
            // Building the WeChat entry screen passes the payment answer back to the pay screen.
            Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity()).setup();
        }
        assertTrue(TestSupport.settle(5000, pay::isFinishing));
        // The host gets the pay screen's result as its onActivityResult would.
        shadowOf(host).receiveResult(started[0], shadowOf(pay).getResultCode(), null);
    }

    @Test
    public void buyingInThePlayersCataloguePaysAndUnlocksThereAndSharingThereEarnsACard() throws Exception {
        login("13800000032", "123456"); // no cards
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        BookActivity book = openBook(home, 0);
        download(book, "Good morning");
        BookPlayerActivity player = openPlayer(book, "Good morning");
        ((ViewPager) player.findViewById(R.id.viewpager_content)).setCurrentItem(0);
        TestSupport.settle(300);
        assertTrue(TestSupport.texts(player).contains("购买"));
        player.findViewById(R.id.relayout_down_subcribe).performClick();
        pay(player, R.id.w_alipay_pay_view);
        // After payment the catalogue in the player shows the download label.
        assertTrue(TestSupport.texts(player).contains("一键下载"));
        download(player, "Asking the way"); // a paid chapter, unlocked in the same list

        player.findViewById(R.id.book_header_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_book_one).performClick();
        // Waits for the reward dialog that follows the share.
        assertTrue(TestSupport.settle(3000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.text_reward) != null));
        TextView reward = ShadowDialog.getLatestDialog().findViewById(R.id.text_reward);
        assertEquals("恭喜您获得系统赠送您的1.0精华卡", reward.getText().toString().replace("\n", ""));
    }

    @Test
    public void buyingInTheChapterSheetPaysAndUnlocksThere() throws Exception {
        login("13800000034", "123456"); // no cards
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        BookActivity book = openBook(home, 0);
        download(book, "Good morning");
        openPlayer(book, "Good morning");
        book.findViewById(R.id.play_bottom).findViewById(R.id.image_play_list).performClick();
        PlayChapterActivity sheet = Robolectric.buildActivity(PlayChapterActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        // The sheet shows the buy button once its catalogue has loaded.
        assertTrue(TestSupport.settle(3000, () -> TestSupport.texts(sheet).contains("购买")));
        sheet.findViewById(R.id.relayout_down_subcribe).performClick();
        pay(sheet, R.id.w_wechate_pay_view);
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.texts(sheet).contains("一键下载"));
        TestSupport.settle(100); // the subscribe broadcast reaches the sheet
        download(sheet, "Asking the way");
    }
}
