/*
 * Robolectric tests that follow a chapter download from a tap in the book's catalogue, through
 * DownloadService, to the file on disk, the AudioChapterDao and AudioBookDao rows, the downloads
 * list, the offline book list and the readers. Robolectric does not run started services, so
 * runServices builds a DownloadService for each pending intent. The service works on its own
 * threads and posts progress to the main looper; tests let those posts run through settle, or hold
 * them back by holding the looper queue's monitor so a download stops at a known point. Results
 * are read through state, which gives -1 when a chapter has no row, and the tests wait for the
 * value 3.
 */
package com.dalsaza.project;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.MyApplication;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.activity.BookCategoryListActivity;
import com.dalsaza.project.activity.BookPlayerActivity;
import com.dalsaza.project.activity.CacheDownLoadingActivity;
import com.dalsaza.project.activity.LoginActivity;
import com.dalsaza.project.activity.MyDownLoadDetailActivity;
import com.dalsaza.project.activity.NewHomeActivity;
import com.dalsaza.project.activity.OfflineBookActivity;
import com.dalsaza.project.activity.PDFReaderActivity;
import com.dalsaza.project.activity.TXTFileReaderActivity;
import com.dalsaza.project.db.AudioBookDao;
import com.dalsaza.project.db.AudioChapterDao;
import com.dalsaza.project.entity.AudioChapterDownload;
import com.dalsaza.project.service.DownloadService;
import com.dalsaza.project.util.FileUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * The backend's media directory, relative to the working directory; downloaded files must
     * match the files here byte for byte.
     */
    private static final File MEDIA = new File("stubs/server/data/media");

    @BeforeClass
    public static void backend() {
        TestSupport.backend();
    }

    /**
     * A free chapter downloads after login and the non-Wi-Fi question, survives a pause and resume
     * from the downloads list and then plays, while the paid chapter only raises a toast.
     */
    @Test
    public void freeChapterDownloadsDecryptedAfterTheNonWifiQuestionAndPaidOneStaysLocked() throws Exception {
        BookActivity book = openBook(0, 0);
        chapterRow(book, 0, 0).performClick();
        // A logged-out tap on a chapter only starts login; this login takes the login activity
        // itself, unlike the BookJobsTest helper that takes the gate.
        login(next(book, LoginActivity.class), "13800000001", "123456");

        chapterRow(book, 0, 1).performClick();
        assertEquals("只有购买后才可以下载哦!", ShadowToast.getTextOfLatestToast());

        chapterRow(book, 0, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("非WIFI网络下.可能产生流量费用,\n请确认是否下载?", ((TextView) dialog.findViewById(R.id.w_confirm_message)).getText().toString());
        dialog.findViewById(R.id.w_delete_ok).performClick();
        // paused part-way in the downloads list and resumed, the chapter is still whole
        long end = System.currentTimeMillis() + 8000;
        // The side file kept next to the download; the wait below lasts while its first eight
        // bytes, read as a big-endian long, are still 0.
        File info = new File(FileUtil.LOCAL_SPEECH_PATH, "ch11.mp3.en5.info");
        ListView rows;
        // MessageQueue enqueues under its own monitor, so while the test holds it any thread
        // posting to the main looper blocks there.
        synchronized (Looper.getMainLooper().getQueue()) { // the download thread waits at its first progress message
            runServices();
            // Both loops end at the 8-second deadline at the latest; wait(1) frees the monitor for
            // a moment so one post can get in, and runOneTask runs it on the main thread.
            while (!DownloadService.hasAliveExecThreads() && System.currentTimeMillis() < end) {
                Looper.getMainLooper().getQueue().wait(1); // only while waiting can the file length be posted
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            while (ByteBuffer.wrap(Files.readAllBytes(info.toPath())).getLong() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            // The tap pauses the only running row, and runServices delivers the pause inside the
            // lock, before the blocked thread can go on.
            book.findViewById(R.id.relayout_download_list).performClick();
            rows = next(book, CacheDownLoadingActivity.class).findViewById(R.id.list_downloading);
            rows.performItemClick(row(rows, 0), 0, 0);
            runServices();
        }
        // Once the lock is released the held posts run; a newly built list must show the chapter
        // paused, and tapping it resumes it.
        TestSupport.settle(300);
        book.findViewById(R.id.relayout_download_list).performClick();
        rows = next(book, CacheDownLoadingActivity.class).findViewById(R.id.list_downloading);
        assertEquals("暂停下载", stateText(rows, 0));
        rows.performItemClick(row(rows, 0), 0, 0);
        runServices();
        assertTrue(TestSupport.settle(8000, () -> state(1, 10, 11) == 3));
        // the reopened list resumed it with a bean of its own, which leaves the running tasks when done
        assertTrue(DownloadService.getDownloadTask().isEmpty());
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "ch11.mp3").toPath()),
                Files.readAllBytes(new File(FileUtil.LOCAL_SPEECH_PATH, "ch11.mp3").toPath()));
        // The book row exists for the logged-in phone, while the paid chapter, whose tap only
        // raised a toast, has no row.
        assertNotNull(AudioBookDao.getInstence().getAudioBook(1, MyApplication.getPhone()));
        assertNull(AudioChapterDao.getInstence().getAudioChapter(1, MyApplication.getPhone(), 10, 12));

        // A downloaded chapter's tap starts the player instead of another download.
        chapterRow(book, 0, 0).performClick();
        assertEquals(BookPlayerActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Taps the book-wide download bar while logged out, logs in with the second account and feeds
     * the login request back as RESULT_OK, as if returning to the page, which must then offer
     * one-click download.
     */
    private static BookActivity openBookAfterLoggingInFromItsDownloadBar() {
        BookActivity book = openBook(0, 0);
        bar(book, R.id.relayout_down_subcribe).performClick();
        // Peeking leaves the intent queued, so next still finds the login activity, and keeps the
        // exact intent receiveResult has to match.
        Intent toLogin = shadowOf(book).peekNextStartedActivityForResult().intent;
        login(next(book, LoginActivity.class), "13800000002", "654321");
        shadowOf(book).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertTrue(TestSupport.settle(3000, () -> "一键下载".equals(((TextView) bar(book, R.id.book_act_tv_subscribe)).getText().toString())));
        return book;
    }

    /**
     * All chapters are queued with no network: the list shows three rows, the first one
     * downloading, and the test pauses and requeues one row, pauses and restarts all, then deletes
     * one selected row and finally everything.
     */
    @Test
    public void downloadsInProgressPauseResumeStartAllAndDelete() throws Exception {
        BookActivity book = openBookAfterLoggingInFromItsDownloadBar();
        // the network drops: the queued chapters stay in the list while the user works on it
        ConnectivityManager cm = (ConnectivityManager) book.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        bar(book, R.id.relayout_down_subcribe).performClick();
        // The bar asks for confirmation, and the confirmed request reaches the service only
        // through runServices.
        ShadowDialog.getLatestDialog().findViewById(R.id.w_delete_ok).performClick();
        runServices();

        book.findViewById(R.id.relayout_download_list).performClick();
        CacheDownLoadingActivity downloads = next(book, CacheDownLoadingActivity.class);
        ListView list = downloads.findViewById(R.id.list_downloading);
        assertEquals(java.util.Arrays.asList("Good morning", "Asking the way", "A nice day"), titles(list));
        assertEquals(java.util.Arrays.asList("下载中", "等待下载", "等待下载"), states(list));

        // Each tap is followed by runServices, to deliver the service intent, and a short settle,
        // so the rebuilt rows show the new state.
        list.performItemClick(row(list, 2), 2, 2);
        runServices();
        TestSupport.settle(100);
        assertEquals("暂停下载", states(list).get(2));
        list.performItemClick(row(list, 2), 2, 2);
        runServices();
        TestSupport.settle(100);
        assertEquals("等待下载", states(list).get(2));

        downloads.findViewById(R.id.linear_zanting).performClick();
        runServices();
        TestSupport.settle(100);
        assertEquals(java.util.Arrays.asList("暂停下载", "暂停下载", "暂停下载"), states(list));
        // Pausing everything turns the toggle's label to start-all; the second tap turns it back
        // to pause-all.
        assertEquals("开始下载", ((TextView) downloads.findViewById(R.id.text_zanting)).getText().toString());
        downloads.findViewById(R.id.linear_zanting).performClick();
        runServices();
        TestSupport.settle(100);
        assertFalse(states(list).contains("暂停下载"));
        assertEquals("全部暂停", ((TextView) downloads.findViewById(R.id.text_zanting)).getText().toString());

        // The delete icon enters selection mode; selecting the second row and deleting removes it
        // from the list and, as state -1 shows, its chapter row from the DAO.
        downloads.findViewById(R.id.image_delete).performClick();
        row(list, 1).findViewById(R.id.image_select).performClick();
        downloads.findViewById(R.id.text_delete).performClick();
        runServices();
        TestSupport.settle(100);
        assertEquals(java.util.Arrays.asList("Good morning", "A nice day"), titles(list));
        assertEquals(-1, state(1, 10, 12));

        // Choosing all and deleting empties the list and leaves no chapter row for either
        // remaining chapter.
        downloads.findViewById(R.id.image_delete).performClick();
        downloads.findViewById(R.id.text_choose_all).performClick();
        downloads.findViewById(R.id.text_delete).performClick();
        runServices();
        TestSupport.settle(100);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(-1, state(1, 10, 11));
        assertEquals(-1, state(1, 20, 21));
    }

    /**
     * Pausing the second queued chapter and resuming it from the catalogue while the first is
     * still downloading must still let the queued chapters finish.
     */
    @Test
    public void aChapterPausedWhileAnotherDownloadsDoesNotHoldUpTheRestOfTheQueue() throws Exception {
        BookActivity book = openBookAfterLoggingInFromItsDownloadBar();
        bar(book, R.id.relayout_down_subcribe).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_delete_ok).performClick();
        // The service starts inside the lock, so its thread's first post blocks until the lock is
        // released.
        synchronized (Looper.getMainLooper().getQueue()) { // the first chapter's length reaches the looper only below
            runServices();
        }
        long end = System.currentTimeMillis() + 8000;
        // After release the loop runs one main-looper task per pass until a download thread is
        // alive, with the same 8-second limit.
        while (!DownloadService.hasAliveExecThreads() && System.currentTimeMillis() < end) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        synchronized (Looper.getMainLooper().getQueue()) { // the first chapter's download waits at its progress message
            book.findViewById(R.id.relayout_download_list).performClick();
            ListView rows = next(book, CacheDownLoadingActivity.class).findViewById(R.id.list_downloading);
            rows.performItemClick(row(rows, 1), 1, 1); // pauses the waiting second chapter
            runServices();
            chapterRow(book, 0, 1).performClick(); // and resumes it from the catalogue while the first still runs
            runServices();
        }
        // Only chapter 12 of parent 10 and chapter 21 of parent 20 are checked; both must reach 3
        // within 8 seconds.
        assertTrue(TestSupport.settle(8000, () -> state(1, 10, 12) == 3 && state(1, 20, 21) == 3));
    }

    /**
     * After chapter 11 of book 1 is downloaded, the offline list from a fresh home page shows the
     * book, its detail page plays the chapter, and the row's swipe-menu delete removes the book
     * with its rows.
     */
    @Test
    public void offlineBookListsDownloadedChapterOpensItAndSwipeDeletesTheBook() throws Exception {
        download(openBook(0, 0, R.id.linear_book_one), 10, 11);
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        home.findViewById(R.id.image_download).performClick();
        OfflineBookActivity offline = next(home, OfflineBookActivity.class);
        ListView books = offline.findViewById(R.id.swipeMenuListView);
        int at = -1;
        // The last row titled with this book wins; if none matches, at stays -1.
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            if ("Short English Stories".equals(((TextView) row(books, i).findViewById(R.id.text_title)).getText().toString())) {
                at = i;
            }
        }
        int count = books.getAdapter().getCount();
        View bookRow = row(books, at);
        books.performItemClick(bookRow, at, at);
        MyDownLoadDetailActivity detail = next(offline, MyDownLoadDetailActivity.class);
        ListView chapters = detail.findViewById(R.id.downLaodDetailListView);
        assertEquals("Good morning", ((TextView) row(chapters, 0).findViewById(R.id.chapter_title)).getText().toString());
        chapters.performItemClick(row(chapters, 0), 0, 0);
        assertEquals(BookPlayerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // The swipe menu is the row view's second child and its first child is the delete button,
        // clicked directly without any swipe.
        ViewGroup menu = (ViewGroup) ((ViewGroup) bookRow).getChildAt(1);
        assertEquals("删除", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        runServices();
        TestSupport.settle(100);
        assertEquals(count - 1, books.getAdapter().getCount());
        assertNull(AudioBookDao.getInstence().getAudioBook(1, MyApplication.getPhone()));
        assertEquals(-1, state(1, 10, 11));
    }

    /**
     * In the second group's first category, the first book is read as PDF with chapters 40 and 41
     * and the second as text with chapters 50, 51 and 52; downloaded chapters open in the matching
     * reader.
     */
    @Test
    public void downloadedPdfAndTxtChaptersOpenInTheirReaders() throws Exception {
        BookActivity pdfBook = openBook(1, 0, R.id.linear_book_one);
        download(pdfBook, 40, 41);
        chapterRow(pdfBook, 0, 0).performClick();
        PDFReaderActivity pdf = next(pdfBook, PDFReaderActivity.class);
        // The PDF reader must show the text of the first page and a page indicator of two pages.
        assertTrue(TestSupport.texts(pdf).containsAll(java.util.Arrays.asList("Anna's bike", "1 / 2")));

        BookActivity txtBook = openBook(1, 0, R.id.linear_book_two);
        download(txtBook, 50, 51);
        chapterRow(txtBook, 0, 0).performClick();
        TXTFileReaderActivity txt = next(txtBook, TXTFileReaderActivity.class);
        String page = ((TextView) txt.findViewById(R.id.read_view)).getText().toString();
        assertTrue(page, page.startsWith("Tiny Tales - The Fox and the Grapes\nA hungry fox"));
        assertTrue(page.contains("狐狸够不着葡萄"));
        // the tale fits on one page: turning the page shows no blank page after it
        txt.findViewById(R.id.nextPageBtn).performClick();
        assertEquals(page, ((TextView) txt.findViewById(R.id.read_view)).getText().toString());

        // the second tale is served in GBK: both are saved as served, and the reader shows its Chinese too
        chapterRow(txtBook, 0, 1).performClick();
        // Already logged in, the tap goes straight to the non-Wi-Fi question; book 4's chapter 52
        // must reach 3 within 8 seconds.
        ShadowDialog.getLatestDialog().findViewById(R.id.w_delete_ok).performClick();
        runServices();
        assertTrue(TestSupport.settle(8000, () -> state(4, 50, 52) == 3));
        for (String name : new String[]{"ch51.txt", "ch52.txt"}) {
            assertArrayEquals(Files.readAllBytes(new File(MEDIA, name).toPath()), Files.readAllBytes(new File(FileUtil.LOCAL_TXT_PATH, name).toPath()));
        }
        chapterRow(txtBook, 0, 1).performClick();
        TXTFileReaderActivity gbk = next(txtBook, TXTFileReaderActivity.class);
        assertTrue(((TextView) gbk.findViewById(R.id.read_view)).getText().toString().contains("一只蚂蚁和一只鸽子互相帮助。"));
    }

    // ---------------------------------------------------------------- how a user gets around

    /** Taps the first chapter of the book page (logging in at the gate), confirms the non-Wi-Fi question, waits for the file. */
    private static void download(BookActivity book, int parent, int chapter) {
        chapterRow(book, 0, 0).performClick();
        if (!MyApplication.getLoginState()) {
            login(next(book, LoginActivity.class), "13800000001", "123456");
            chapterRow(book, 0, 0).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.w_delete_ok).performClick();
        runServices();
        // The book id is the first character of tushu_id as a digit, so "4" gives 4, while "12"
        // would also give only 1.
        int id = ((BookActivity) book).getIntent().getStringExtra("tushu_id").charAt(0) - '0';
        assertTrue(TestSupport.settle(8000, () -> state(id, parent, chapter) == 3));
    }

    /** Home, categories tab, the cell-th category of the group-th group, the first book of its list. */
    private static BookActivity openBook(int group, int cell) {
        return openBook(group, cell, R.id.linear_book_one);
    }

    /**
     * Waits until the groups hold more than group entries, so getView(group) exists, and until the
     * catalogue adapter is set, so chapterRow can build rows.
     */
    private static BookActivity openBook(int group, int cell, int bookCell) {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        TestSupport.settle(300);
        AbsListView groups = home.getSupportFragmentManager().findFragmentById(R.id.contentLayout).getView().findViewById(R.id.swipe_target);
        TestSupport.settle(3000, () -> groups.getAdapter() != null && groups.getAdapter().getCount() > group);
        AbsListView grid = groups.getAdapter().getView(group, null, groups).findViewById(R.id.grid_books);
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        BookCategoryListActivity list = next(home, BookCategoryListActivity.class);
        AbsListView books = list.findViewById(R.id.swipe_target);
        TestSupport.settle(3000, () -> books.getAdapter() != null && books.getAdapter().getCount() > 0);
        books.getAdapter().getView(0, null, books).findViewById(bookCell).performClick();
        BookActivity book = next(list, BookActivity.class);
        ExpandableListView catalog = book.findViewById(R.id.catalog_fragment_expand);
        assertTrue(TestSupport.settle(3000, () -> catalog.getExpandableListAdapter() != null));
        return book;
    }

    private static View chapterRow(BookActivity book, int group, int child) {
        ExpandableListView catalog = book.findViewById(R.id.catalog_fragment_expand);
        // The child view is built by the adapter with no convertView, and the tests click its
        // relayout_root view.
        return catalog.getExpandableListAdapter().getChildView(group, child, false, null, catalog).findViewById(R.id.relayout_root);
    }

    /** The book page's own view with this id, not the catalogue fragment's. */
    private static View bar(BookActivity book, int id) {
        // Searches depth-first from the window's decor view, where the book page's own views live.
        return find(book.getWindow().getDecorView(), id);
    }

    private static View find(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        // The subtree of activity_frag_listen is skipped, so a view there with the same id is
        // never returned; null means nothing was found.
        if (v instanceof ViewGroup && v.getId() != R.id.activity_frag_listen) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> states(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(stateText(list, i));
        }
        return out;
    }

    private static String stateText(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.text_download_state)).getText().toString();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.text_download_chapter_name)).getText().toString());
        }
        return out;
    }

    private static int state(int book, int parent, int chapter) {
        // The row is looked up by book id, the logged-in phone, parent id and chapter id.
        AudioChapterDownload d = AudioChapterDao.getInstence().getAudioChapter(book, MyApplication.getPhone(), parent, chapter);
        return d == null ? -1 : d.getDownload_state();
    }

    /** What the system does with the services the app started: hands each intent to the service. */
    private static void runServices() {
        Intent intent;
        // Drains every pending started-service intent, including ones started while the loop runs,
        // giving each to a new DownloadService that is created and given startCommand with flags 0
        // and start id 1.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        }
    }

    private static void login(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_login_email)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_Longine).performClick();
        // Success means the login activity is finishing within 3 seconds.
        assertTrue(TestSupport.settle(3000, login::isFinishing));
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent off from's shadow, checks that it targets type and builds
        // a fresh activity from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
