/*
 * Drives the app's book purchase, card recharge and share-for-a-card flows end to end under
 * Robolectric, against the backend that TestSupport provides. Each test logs a user in through the
 * real login screen, walks home, category list and book page, and checks both the screens and the
 * balance read straight from the backend over HTTP. Whether a payment succeeds is set through the
 * static flags PayTask.PAID and WXAPIFactory.WX_APP_PAYS, which the @After method clears. Screens
 * started for a result are built from their queued intent, and their result code is handed back to
 * the starting screen by hand.
 */
package com.dalsaza.project;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.MyApplication;
import com.alipay.sdk.app.PayTask;
import com.dalsaza.project.activity.BookActivity;
import com.dalsaza.project.activity.BookCategoryListActivity;
import com.dalsaza.project.activity.BookPayActivity;
import com.dalsaza.project.activity.LoginActivity;
import com.dalsaza.project.activity.NewHomeActivity;
import com.dalsaza.project.activity.RechargeActivity;
import com.dalsaza.project.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying a book, recharging cards, sharing for cards; users Ann (20 cards), Ben and Cal (none) of the stand-in data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayJobsTest {

    @BeforeClass
    public static void backend() {
        // Runs before any test so the backend exists before the first screen sends a request;
        // later calls in this class use it for its store and base URL.
        TestSupport.backend();
    }

    @After
    public void unpaid() {
        // Both flags are static, so a test that pays would otherwise leave the next test's payment
        // succeeding.
        PayTask.PAID = false;
        WXAPIFactory.WX_APP_PAYS = false;
    }

    @Test
    public void buyWithEnoughCardsUnlocksTheBookAndDebitsTheBalance() {
        BookActivity book = openBook(login("13800000031"), 0, 0);
        // The balance is read before buying so the debit can be checked as a difference.
        double before = balance("13800000031");
        buy(book);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // With enough cards the app asks to pay from the balance in this dialog instead of opening
        // the pay screen.
        assertEquals("使用余额支付9.9精华卡", ((TextView) confirm.findViewById(R.id.txt_pay_card_count)).getText().toString());
        confirm.findViewById(R.id.btn_sure).performClick();
        // The download label appears only once the subscription is recorded.
        assertTrue(TestSupport.settle(5000, () -> TestSupport.texts(book).contains("一键下载")));
        // The 0.001 tolerance absorbs floating-point error in sums such as 20 − 9.9.
        assertEquals(before - 9.9, balance("13800000031"), 0.001);
    }

    @Test
    public void freeBookIsSubscribedWithoutPaying() {
        // Cell 1 of group 0 is a book priced at 0.0, as the next assertion checks.
        BookActivity book = openBook(login("13800000033"), 0, 1);
        double before = balance("13800000033");
        assertTrue(TestSupport.texts(book).contains("售价：0.0精华卡"));
        buy(book);
        assertTrue(TestSupport.settle(5000, () -> TestSupport.texts(book).contains("一键下载")));
        // An unchanged balance shows that a free book is subscribed without a debit.
        assertEquals(before, balance("13800000033"), 0.001);
    }

    @Test
    public void tooFewCardsGoToThePayScreenWhereOnlyAPaidAlipayOrderUnlocks() throws Exception {
        BookActivity book = openBook(login("13800000032"), 1, 0);
        // Setting the store directly makes a card-holding user short: the 5.0 book minus 2.0 cards
        // leaves 3.0 to pay, which the pay screen shows next to the full price.
        TestSupport.backend().getStore().getUser("13800000032").put("cards", 2.0); // too few for the 5.0 book
        buy(book);
        Intent payIntent = payScreen(book);
        // Robolectric only queues started activities, so the pay screen is built from its intent.
        BookPayActivity pay = Robolectric.buildActivity(BookPayActivity.class, payIntent).setup().get();
        assertTrue(TestSupport.texts(pay).containsAll(java.util.Arrays.asList("A Little Reader", "￥3.0(使用2.0精华卡)", "￥5.0")));
        pay.findViewById(R.id.w_alipay_pay_view).performClick();
        pay.findViewById(R.id.w_sure_pay).performClick();
        // PAID is still false here, so the Alipay attempt ends in the cancel toast.
        assertTrue(TestSupport.settle(5000, () -> "交易已取消".equals(ShadowToast.getTextOfLatestToast())));
        // After a cancelled payment the pay screen stays open and the book page still offers the
        // buy button.
        assertTrue(!pay.isFinishing() && TestSupport.texts(book).contains("购买"));
        TestSupport.screenshot(pay, "pay-book");

        PayTask.PAID = true; // the user pays in the Alipay app
        pay.findViewById(R.id.w_sure_pay).performClick();
        assertTrue(TestSupport.settle(5000, pay::isFinishing));
        // Delivers the pay screen's result code to the book page, which answers with the
        // subscription toast.
        shadowOf(book).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.settle(5000, () -> TestSupport.texts(book).contains("一键下载")));
        // 2.0 cards went into the order, so the balance falls to 0.
        assertEquals(0, balance("13800000032"), 0.001); // the cards were spent
    }

    @Test
    public void rechargeWithWeChatRaisesTheBalance() throws Exception {
        NewHomeActivity home = login("13800000033");
        // Kept as text because the recharge screen is searched for the balance as a string, for
        // example "0.0".
        String before = "" + balance("13800000033");
        home.findViewById(R.id.w_recharge).performClick();
        RechargeActivity recharge = next(home, RechargeActivity.class);
        ListView packages = recharge.findViewById(R.id.alllist_recharge);
        // Waits until both packages are listed and the current balance is shown.
        assertTrue(TestSupport.settle(5000, () -> packages.getCount() == 2 && TestSupport.texts(recharge).contains(before)));
        assertTrue(TestSupport.texts(recharge).containsAll(java.util.Arrays.asList("购买30精华卡", "(送5精华卡)", "￥30.0")));
        TestSupport.screenshot(recharge, "recharge");
        // The first package costs ￥30.0 and adds 30 cards plus 5 free ones.
        packages.performItemClick(null, 0, 0);
        Intent payIntent = payScreen(recharge);
        BookPayActivity pay = Robolectric.buildActivity(BookPayActivity.class, payIntent).setup().get();
        assertTrue(TestSupport.texts(pay).containsAll(java.util.Arrays.asList("购买30.0精华卡", "(送5.0精华卡)", "¥ 30.0")));
        pay.findViewById(R.id.w_sure_pay).performClick(); // WeChat, the default, is not installed
        assertEquals("您尚未安装微信客户端，无法使用微信支付！", ShadowToast.getTextOfLatestToast());

        WXAPIFactory.WX_APP_PAYS = true; // WeChat is there and the user pays
        // Empties the queue so the peek below can only see what the next tap on the pay button
        // starts.
        while (shadowOf(pay).getNextStartedActivity() != null) {
            // started before, from other screens (the queue is the application's)
        }
        pay.findViewById(R.id.w_sure_pay).performClick();
        assertTrue(TestSupport.settle(5000, () -> shadowOf(pay).peekNextStartedActivity() != null));
        // The built WeChat entry screen must finish itself once it has passed the answer on.
        assertTrue(next(pay, WXPayEntryActivity.class).isFinishing()); // WeChat answers through it
        assertTrue(TestSupport.settle(5000, pay::isFinishing));
        shadowOf(recharge).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        // 30 bought plus 5 free makes 35, so a balance of 0.0 must now read 35.0.
        assertTrue(TestSupport.settle(5000, () -> TestSupport.texts(recharge).contains("" + (Double.parseDouble(before) + 35))));
    }

    @Test
    public void shareFromTheBookPageEarnsACard() {
        BookActivity book = openBook(login("13800000031"), 0, 0);
        double before = balance("13800000031");
        book.findViewById(R.id.book_act_header_iv_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(book.getString(R.string.get_jinghuaka_str), ((TextView) sheet.findViewById(R.id.text_share_title)).getText().toString());
        sheet.findViewById(R.id.linear_book_one).performClick();
        // The reward dialog replaces the share sheet once the share is reported.
        assertTrue(TestSupport.settle(5000, () -> ShadowDialog.getLatestDialog() != sheet));
        TextView reward = ShadowDialog.getLatestDialog().findViewById(R.id.text_reward);
        // Line breaks are removed because the reward text is split over lines.
        assertEquals("恭喜您获得系统赠送您的1.0精华卡", reward.getText().toString().replace("\n", ""));
        assertEquals(before + 1, balance("13800000031"), 0.001);
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The started-activity queue is the application's, so the class check catches an intent
        // started by another screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Logs in from the Me tab through the app's LoginActivity (password 123456); the home screen stays on Me. */
    private static NewHomeActivity login(String phone) {
        // Opens on the home screen; tab 3 is the one holding the login link.
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Gives the tab's fragment time to attach before its login link is looked up.
        TestSupport.settle(300);
        home.findViewById(R.id.tv_login_name).performClick();
        LoginActivity login = next(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_email)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_Longine).performClick();
        // Waits until the application reports a logged-in session.
        assertTrue(TestSupport.settle(5000, MyApplication::getLoginState));
        return home;
    }

    /** Home → categories tab → group's category at cell → its first book's page, loaded. */
    private static BookActivity openBook(NewHomeActivity home, int group, int cell) {
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // A grid appearing means the category rows have loaded.
        assertTrue(TestSupport.settle(5000, () -> home.findViewById(R.id.grid_books) != null));
        ListView cats = home.findViewById(R.id.swipe_target);
        GridView grid = null;
        // g counts grid-holding rows seen so far, starting at −1, so the loop stops on the row of
        // the wanted group; for group 1 with rows grid, ad, grid it stops at row 2. Rows are built
        // fresh through the adapter, so rows off screen are reached too.
        for (int i = 0, g = -1; g < group; i++) { // rows as the list builds them; ad rows hold no grid
            grid = cats.getAdapter().getView(i, null, cats).findViewById(R.id.grid_books);
            g += grid == null ? 0 : 1;
        }
        grid.performItemClick(null, cell, cell);
        BookCategoryListActivity list = next(home, BookCategoryListActivity.class);
        ListView books = list.findViewById(R.id.swipe_target);
        assertTrue(TestSupport.settle(5000, () -> books.getCount() > 0));
        // Opens the first book of the category list.
        books.getAdapter().getView(0, null, books).findViewById(R.id.linear_book_one).performClick();
        BookActivity book = next(list, BookActivity.class);
        // The price label shows once the book's details have loaded.
        assertTrue(TestSupport.settle(5000, () -> TestSupport.texts(book).stream().anyMatch(t -> t.startsWith("售价："))));
        return book;
    }

    /** Taps the book page's buy button (the catalogue below it holds the same id) and waits for the order. */
    private static void buy(BookActivity book) {
        // Empties the for-result queue so the wait below sees only what the buy button starts.
        while (shadowOf(book).getNextStartedActivityForResult() != null) {
            // the login screen's, from before
        }
        // A depth-first search returns the first view with this id that has a click listener,
        // which is the page's button and not a catalogue row.
        clickable(book.getWindow().getDecorView(), R.id.relayout_down_subcribe).performClick();
        // the loading dialog shows first: wait for the card confirmation, the pay screen or the subscription
        TestSupport.settle(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_pay_card_count) != null
                || shadowOf(book).peekNextStartedActivityForResult() != null
                || TestSupport.texts(book).contains("一键下载"));
    }

    /** The pay screen's intent, once started for a result (the queue of such intents is the application's). */
    private static Intent payScreen(Activity from) {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] pay = {null};
        assertTrue(TestSupport.settle(5000, () -> {
            // Skips intents for other screens and stops at the first one aimed at BookPayActivity.
            for (ShadowActivity.IntentForResult next; pay[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                pay[0] = BookPayActivity.class.getName().equals(next.intent.getComponent().getClassName()) ? next.intent : null;
            }
            return pay[0] != null;
        }));
        return pay[0];
    }

    private static View clickable(View v, int id) {
        // Only a view with a listener counts, so same-id views that ignore clicks are passed over.
        if (v.getId() == id && v.hasOnClickListeners()) {
            return v;
        }
        // Non-group views end the loop at once; children are searched in order and the first match
        // wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        // Null when no clickable view with this id exists in the tree.
        return null;
    }

    /** The user's card balance as the backend holds it. */
    private static double balance(String phone) {
        try {
            // Asks the backend's balance endpoint directly, so the check does not depend on what
            // any screen shows.
            HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.backend().getBaseUrl() + "tushuV6/tushuBalances").openConnection();
            // The session cookie is "tok" followed by the phone number, the form this backend
            // accepts for a logged-in user.
            c.setRequestProperty("Cookie", "eetk=tok" + phone);
            // The \A delimiter makes one next() call return the whole response body.
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(s.next()).getJSONObject("pay_result").getDouble("balances");
            }
        } catch (Exception e) {
            // Any network or JSON failure fails the test as an assertion, so callers need no
            // throws clause.
            throw new AssertionError(e);
        }
    }
}
