/*
 * Robolectric tests that drive the app's book, author, subscription, favourites, purchases and
 * Me-tab screens with real clicks against the backend that TestSupport.backend prepares once for
 * the class. Each test builds the home activity and moves through the app with the private
 * helpers. The next helper consumes each started intent, checks its target class and builds that
 * activity from it, so one screen leads to the next. Login gates are passed by login, and the
 * tests then rely on screens built before login acting as the logged-in user. Asynchronous loads
 * are awaited with TestSupport.settle polling a condition.
 */
package com.dalsaza.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsaza.project.activity.AuthorBookListActivity;
import com.dalsaza.project.activity.BannerWebViewActivity;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.activity.BookAuthorIntrolActivity;
import com.dalsaza.project.activity.BookCategoryListActivity;
import com.dalsaza.project.activity.BookIntroduceActivity;
import com.dalsaza.project.activity.CacheDownLoadingActivity;
import com.dalsaza.project.activity.CollectionActivity;
import com.dalsaza.project.activity.LoginActivity;
import com.dalsaza.project.activity.MySubcribeAuthorListActivity;
import com.dalsaza.project.activity.MySubscribeActivity;
import com.dalsaza.project.activity.NewHomeActivity;
import com.dalsaza.project.activity.NotifyActivity;
import com.dalsaza.project.activity.RecommendAuthorSubscribeActivity;
import com.dalsaza.project.activity.WelfareActivity;
import com.dalsaza.project.entity.SubAuthorBookBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed w360dp-h780dp qualifier gives every layout a definite size, and native graphics mode
 * makes bitmaps hold real pixels, which background reads for the contrast checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookJobsTest {

    /**
     * Two accounts used by different tests: the Me-tab test expects TOM to have no subscribed
     * authors, while LILY already has subscriptions, author updates and two purchases.
     */
    private static final String TOM = "13800000001", TOM_PASSWORD = "123456";
    private static final String LILY = "13800000002", LILY_PASSWORD = "654321";

    @BeforeClass
    public static void backend() {
        TestSupport.backend();
    }

    /**
     * A logged-out visit to the book page shows title, author, price, action labels and the first
     * chapter, raises no toast and adds a share guide; the header, phone row and download-list row
     * each lead where expected.
     */
    @Test
    public void bookPageShowsDetailsCatalogueAndActions() {
        BookActivity book = openBook(home());
        // Waits for the first chapter title, which comes with the catalogue, before reading all
        // the page's texts in one pass.
        assertTrue(TestSupport.settle(3000, () -> TestSupport.texts(book).contains("Good morning")));
        List<String> texts = TestSupport.texts(book);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Short English Stories", "Anne Smith",
                "售价：9.9精华卡", "购买", "收藏", "订阅作者", "Unit 1 Greetings")));
        // Advances the main looper 800 ms so delayed work, such as a toast or the share guide, has
        // run before the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertNull("no toast for a logged-out user", ShadowToast.getTextOfLatestToast());
        // The share guide is its own window; the last registered root is taken as the newest
        // window and must contain the close view.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        assertNotNull("share guide", WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]).findViewById(R.id.text_close));
        book.findViewById(R.id.linear_book_top).performClick();
        assertTrue(TestSupport.texts(next(book, BookIntroduceActivity.class)).contains("Three short dialogues read slowly."));
        book.findViewById(R.id.relayout_tell).performClick();
        // The phone row fires a dial intent rather than an activity, so the intent is read
        // directly instead of through next.
        Intent dial = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        book.findViewById(R.id.relayout_download_list).performClick();
        next(book, CacheDownLoadingActivity.class);
    }

    /**
     * Tapping the author row opens the author page, which must show the bio and both books;
     * tapping its list title opens the author's full book list.
     */
    @Test
    public void authorPageShowsProfileCommentsAndAllBooks() {
        BookActivity book = openBook(home());
        book.findViewById(R.id.relayout_author).performClick();
        BookAuthorIntrolActivity author = next(book, BookAuthorIntrolActivity.class);
        assertTrue(TestSupport.settle(3000, () -> TestSupport.texts(author).contains("Anne Smith")));
        List<String> texts = TestSupport.texts(author);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Writes short stories for English learners.",
                "Short English Stories", "A Little Reader")));
        author.findViewById(R.id.w_sub_title).performClick();
        AuthorBookListActivity all = next(author, AuthorBookListActivity.class);
        assertTrue(TestSupport.settle(3000, () -> TestSupport.texts(all).contains("A Little Reader")));
    }

    /**
     * An intent with no extras gives the author page no author, so a tap on the list title must
     * start nothing at all.
     */
    @Test
    public void authorPageWithoutAnAuthorIgnoresATapOnTheBookListTitle() {
        BookAuthorIntrolActivity author = Robolectric.buildActivity(BookAuthorIntrolActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookAuthorIntrolActivity.class)).setup().get();
        author.findViewById(R.id.w_sub_title).performClick();
        assertNull(shadowOf(author).getNextStartedActivity());
    }

    /**
     * The tap on the author page's button only reaches the login gate; after login that page is
     * left and the subscription is made from the book page, whose button works without being
     * rebuilt, then checked and cancelled on a freshly opened author page.
     */
    @Test
    public void subscribeFromBookPageShowsOnAuthorPageAndCancelsThere() {
        BookActivity book = openBook(home());
        book.findViewById(R.id.relayout_author).performClick();
        BookAuthorIntrolActivity author = next(book, BookAuthorIntrolActivity.class);
        TestSupport.settle(3000, () -> TestSupport.texts(author).contains("Anne Smith"));
        TextView authorButton = author.findViewById(R.id.text_sub_author);
        authorButton.performClick();
        login(author, TOM, TOM_PASSWORD);

        TextView bookButton = book.findViewById(R.id.text_sub_author);
        bookButton.performClick();
        assertTrue(TestSupport.settle(3000, () -> "已订阅".contentEquals(bookButton.getText())));
        // 4.5 is the WCAG minimum contrast ratio for normal text, measured against the colour
        // background reads.
        assertTrue(ColorUtils.calculateContrast(bookButton.getCurrentTextColor(), background(bookButton)) >= 4.5);
        book.findViewById(R.id.relayout_author).performClick();
        BookAuthorIntrolActivity again = next(book, BookAuthorIntrolActivity.class);
        TextView againButton = again.findViewById(R.id.text_sub_author);
        assertTrue(TestSupport.settle(3000, () -> "已订阅".contentEquals(againButton.getText())));
        int subscribed = background(againButton);
        assertTrue(ColorUtils.calculateContrast(againButton.getCurrentTextColor(), subscribed) >= 4.5);
        againButton.performClick();
        assertTrue(TestSupport.settle(3000, () -> "订 阅".contentEquals(againButton.getText())));
        // The cancelled state must differ in background colour, not only in its label.
        assertNotEquals(subscribed, background(againButton));
    }

    @Test
    public void subscriptionsShowUpdatesBannerRecommendedAndMyAuthors() {
        NewHomeActivity home = home();
        View me = loggedInMe(home, LILY, LILY_PASSWORD);
        me.findViewById(R.id.w_sub_title).performClick();
        RecommendAuthorSubscribeActivity subs = next(home, RecommendAuthorSubscribeActivity.class);
        assertTrue(TestSupport.settle(3000, () -> TestSupport.texts(subs).contains("Ben cooks")));
        assertTrue(TestSupport.texts(subs).contains("Anne Smith"));
        assertEquals(View.GONE, subs.findViewById(R.id.relay_nosubscribe).getVisibility());
        // The update list's items are read from the adapter as SubAuthorBookBean and must come in
        // the given order of time tags, newest first, five in all.
        AbsListView updates = subs.findViewById(R.id.list_subauthor_content);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < updates.getAdapter().getCount(); i++) {
            days.add(((SubAuthorBookBean) updates.getAdapter().getItem(i)).getTime_tag());
        }
        assertEquals(Arrays.asList("2024-05-02", "2024-05-01", "2024-03-05", "2024-03-02", "2024-03-01"), days);
        subs.findViewById(R.id.banner_img).performClick();
        next(subs, BannerWebViewActivity.class);

        // The recommended tab must load exactly two authors; the second row is built by the
        // adapter and its subscribe area tapped, and the one-second settle lets that request
        // finish.
        subs.findViewById(R.id.linear_tuijian).performClick();
        AbsListView recommended = subs.findViewById(R.id.list_all_recommend);
        assertTrue(TestSupport.settle(3000, () -> recommended.getAdapter() != null && recommended.getAdapter().getCount() == 2));
        View liMing = recommended.getAdapter().getView(1, null, recommended);
        liMing.findViewById(R.id.linear_dingyue_area).performClick();
        TestSupport.settle(1000);

        // Back on the subscribed tab, the top-right control opens the full list of followed
        // authors, where the author just followed is the second row.
        subs.findViewById(R.id.linear_dingyue).performClick();
        subs.findViewById(R.id.linear_right).performClick();
        MySubcribeAuthorListActivity mine = next(subs, MySubcribeAuthorListActivity.class);
        assertTrue(TestSupport.settle(3000, () -> TestSupport.texts(mine).contains("Li Ming")));
        AbsListView list = mine.findViewById(R.id.list_subs);
        list.getAdapter().getView(1, null, list).findViewById(R.id.image_dingyue_action).performClick();
        // The unsubscribe icon opens a confirmation dialog; confirming must drop that author from
        // the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_sure).performClick();
        assertTrue(TestSupport.settle(3000, () -> !TestSupport.texts(mine).contains("Li Ming")));
    }

    /**
     * The first favourite tap only reaches login; the second marks the book, which then appears in
     * the Me tab's favourites, opens book 1 on a tap and disappears after a long press.
     */
    @Test
    public void favouriteBookIsListedOpenedAndRemoved() {
        NewHomeActivity home = home();
        BookActivity book = openBook(home);
        book.findViewById(R.id.relayout_collect).performClick();
        login(book, TOM, TOM_PASSWORD);
        book.findViewById(R.id.relayout_collect).performClick();
        assertEquals("已收藏", ((TextView) book.findViewById(R.id.text_collection)).getText().toString());

        View me = me(home);
        me.findViewById(R.id.w_collect).performClick();
        CollectionActivity collection = next(home, CollectionActivity.class);
        assertTrue(TestSupport.settle(1000, () -> TestSupport.texts(collection).contains("Short English Stories")));
        ListView list = collection.findViewById(R.id.collects);
        // getChildAt(0) relies on the list having been laid out with at least one child after the
        // settle above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("1", next(collection, BookActivity.class).getIntent().getStringExtra("tushu_id"));
        // The long press is made by calling the list's long-click listener directly with position
        // 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertTrue(TestSupport.settle(1000, () -> !TestSupport.texts(collection).contains("Short English Stories")));
    }

    /**
     * LILY's purchases grid must hold two items: the first opens book 1 and the second opens the
     * welfare page.
     */
    @Test
    public void myPurchasesListBoughtBooksAndWelfare() {
        NewHomeActivity home = home();
        View me = loggedInMe(home, LILY, LILY_PASSWORD);
        me.findViewById(R.id.w_mybuy).performClick();
        MySubscribeActivity bought = next(home, MySubscribeActivity.class);
        GridView grid = bought.findViewById(R.id.swipe_target);
        assertTrue(TestSupport.settle(3000, () -> grid.getAdapter().getCount() == 2));
        assertTrue(TestSupport.texts(bought).contains("Short English Stories"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("1", next(bought, BookActivity.class).getIntent().getStringExtra("tushu_id"));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        WelfareActivity welfare = next(bought, WelfareActivity.class);
        assertTrue(TestSupport.settle(3000, () -> TestSupport.texts(welfare).contains("Daily Talk")));
    }

    /**
     * A logged-out tap on messages reaches login; afterwards the Me tab shows a balance, an unread
     * count of 1 and the empty-subscriptions row, and messages opens the notices page.
     */
    @Test
    public void meTabShowsBalanceNoticesAndSubscribedAuthors() {
        NewHomeActivity home = home();
        View me = me(home);
        me.findViewById(R.id.relayout_message).performClick();
        login(home, TOM, TOM_PASSWORD);
        TextView balance = me.findViewById(R.id.txt_jinghuaka);
        assertTrue(TestSupport.settle(3000, () -> balance.getText().toString().startsWith("余额")));
        TextView unread = me.findViewById(R.id.text_message_count);
        assertTrue(TestSupport.settle(3000, () -> unread.getVisibility() == View.VISIBLE));
        assertEquals("1", unread.getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.linear_nosubscribe).getVisibility());
        me.findViewById(R.id.relayout_message).performClick();
        NotifyActivity notices = next(home, NotifyActivity.class);
        assertTrue(TestSupport.settle(3000, () -> TestSupport.texts(notices).contains("Welcome to the stand-in server.")));
    }

    /** The colour of the button's plain placeholder background. */
    private static int background(View button) {
        return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(0, 0);
    }

    // ---------------------------------------------------------------- how a user gets around

    private static NewHomeActivity home() {
        // setup runs the activity through create, start and resume and makes it visible; the short
        // settle lets its first posted work run.
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        TestSupport.settle(300);
        return home;
    }

    /** Categories tab, first sub-category, the index-th book of its list. */
    private static BookActivity openBook(NewHomeActivity home) {
        // Whatever the caller wants, this always takes the first group, its first grid cell and
        // the first book row, and returns once that book's title is shown.
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        TestSupport.settle(300);
        // The current tab's fragment sits in contentLayout; rows are built with adapter.getView
        // and a null convertView, so they exist even when the list has not laid them out.
        AbsListView groups = home.getSupportFragmentManager().findFragmentById(R.id.contentLayout).getView().findViewById(R.id.swipe_target);
        // The wait's result is not checked; if the groups never load, the test fails at the
        // getView call below.
        TestSupport.settle(3000, () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
        View row = groups.getAdapter().getView(0, null, groups);
        AbsListView grid = row.findViewById(R.id.grid_books);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        BookCategoryListActivity list = next(home, BookCategoryListActivity.class);
        AbsListView books = list.findViewById(R.id.swipe_target);
        TestSupport.settle(3000, () -> books.getAdapter() != null && books.getAdapter().getCount() > 0);
        View bookRow = books.getAdapter().getView(0, null, books);
        bookRow.findViewById(R.id.linear_book_one).performClick();
        BookActivity book = next(list, BookActivity.class);
        TestSupport.settle(3000, () -> TestSupport.texts(book).contains("Short English Stories"));
        return book;
    }

    private static View me(NewHomeActivity home) {
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        // Tab 3 is the Me tab; the fragment's root view is returned live, so later finds on it see
        // refreshed data.
        tabs.setCurrentTab(3);
        TestSupport.settle(300);
        return home.getSupportFragmentManager().findFragmentById(R.id.contentLayout).getView();
    }

    /** The Me tab after logging in through its avatar row. */
    private static View loggedInMe(NewHomeActivity home, String phone, String password) {
        View me = me(home);
        me.findViewById(R.id.tv_login_name).performClick();
        login(home, phone, password);
        // The extra 500 ms lets the Me tab refresh with the account's data after login.
        TestSupport.settle(500);
        return me;
    }

    /**
     * Takes the next started intent off from's shadow, so each intent is consumed once, checks its
     * target and builds a fresh activity from it; other test classes in the package can use it.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in on the login screen the gate opened, as the given stand-in user. */
    static void login(Activity gate, String phone, String password) {
        // The login screen is whatever the gate started; success means the login activity is
        // finishing within 3 seconds.
        LoginActivity login = next(gate, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_email)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_Longine).performClick();
        assertTrue(TestSupport.settle(3000, login::isFinishing));
    }
}
