/*
 * Drives the account screens end to end under Robolectric against the local backend from
 * TestSupport. Each test builds the home activity, switches to the "Me" tab, and follows clicks
 * through started intents, building each next activity from the intent the previous one recorded.
 * Backend replies arrive asynchronously, so checks on login state, toasts and stored records wait
 * through TestSupport.settle with a timeout instead of asserting at once. The backend store is
 * read both to obtain the SMS codes the app asked for and to confirm what the app wrote, and its
 * request log is scanned so that no password shows up in a request address.
 */
package com.dalsaza.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.MyApplication;
import com.alibaba.fastjson.JSONObject;
import com.dalsaza.project.activity.AboutActivity;
import com.dalsaza.project.activity.AgreeActivity;
import com.dalsaza.project.activity.FQAQuestionActivity;
import com.dalsaza.project.activity.FeedbackActivity;
import com.dalsaza.project.activity.ForgetActivity;
import com.dalsaza.project.activity.LoginActivity;
import com.dalsaza.project.activity.ModifyActivity;
import com.dalsaza.project.activity.MyDownLoadActivity;
import com.dalsaza.project.activity.NewHomeActivity;
import com.dalsaza.project.activity.PersionInfoActivity;
import com.dalsaza.project.activity.RegisterActivity;
import com.dalsaza.project.activity.SMSLoginActivity;
import com.dalsaza.project.activity.SMSLoginCodeActivity;
import com.dalsaza.project.activity.SettingActivity;
import com.dalsaza.project.backend.BackendStore;
import com.dalsaza.project.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs from the home screen's "Me" tab, and the account screens only an intent starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    /**
     * Fetched once for the class; each test that creates a user uses its own phone number, so
     * their records do not collide.
     */
    private static BackendStore store;

    @BeforeClass
    public static void backend() {
        store = TestSupport.backend().getStore();
    }

    /** The app started on its home screen, switched to the "Me" tab. */
    private static ActivityController<NewHomeActivity> start() {
        // setup() runs create, start and resume; the settle after switching tabs lets the tab's
        // fragment attach before its views are looked up.
        ActivityController<NewHomeActivity> controller = Robolectric.buildActivity(NewHomeActivity.class).setup();
        ((FragmentTabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        TestSupport.settle(200);
        return controller;
    }

    private static NewHomeActivity me() {
        return start().get();
    }

    /** Builds the screen that {@code from} started last, checking it is the expected one. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the queue, so each start can be checked only
        // once; when nothing was started it yields null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The new activity gets the recorded intent, so any extras the previous screen added reach
        // it as they would in the app.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static LoginActivity loginScreen(NewHomeActivity home) {
        // While logged out, the name line on Me opens login; once logged in, the same view opens
        // the profile, as the profile test relies on.
        home.findViewById(R.id.tv_login_name).performClick();
        return next(home, LoginActivity.class);
    }

    private static boolean toastIs(String text) {
        // Waits up to the 5000 timeout for the latest toast to match, because backend replies
        // arrive after the click returns.
        return TestSupport.settle(5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void login(NewHomeActivity home, String phone, String password) {
        LoginActivity login = loginScreen(home);
        type(login, R.id.et_login_email, phone);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_Longine);
        // Fails the test when the login state does not turn true in time.
        assertTrue(TestSupport.settle(5000, MyApplication::getLoginState));
    }

    /** Asks for a code on an SMS screen and types the one the backend "sent" to the phone. */
    private static void enterCode(Activity sms, String phone) {
        type(sms, R.id.w_phone, phone);
        click(sms, R.id.w_get_code);
        // The code exists only after the backend has handled the request, so the wait has to come
        // before reading it.
        assertTrue(TestSupport.settle(5000, () -> store.getSmsCode(phone) != null));
        type(sms, R.id.w_verification_code, store.getSmsCode(phone));
    }

    /** Me → log in → SMS login with a code: registers the phone on first use. */
    private static void smsLogin(NewHomeActivity home, String phone) {
        LoginActivity login = loginScreen(home);
        click(login, R.id.w_sms_login);
        SMSLoginActivity sms = next(login, SMSLoginActivity.class);
        enterCode(sms, phone);
        click(sms, R.id.w_next);
        // Requires the SMS screen to have closed as well, not only the login flag to be set.
        assertTrue(TestSupport.settle(5000, () -> MyApplication.getLoginState() && sms.isFinishing()));
    }

    private static AlertDialog confirmLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settle lets the work started by the click run before the caller checks its result.
        TestSupport.settle(100);
        return dialog;
    }

    /** Me → settings → log out → yes. */
    private static SettingActivity logout(NewHomeActivity home) {
        home.findViewById(R.id.w_setting).performClick();
        SettingActivity settings = next(home, SettingActivity.class);
        click(settings, R.id.w_login_out);
        confirmLatestDialog();
        return settings;
    }

    /** No request in the backend's access log carries a password in its address. */
    private static void noPasswordInAnAddress() {
        for (String line : TestSupport.backend().requestLines) {
            // The log line is the assert message, so a failure shows the request at fault; only
            // these two parameter spellings are checked.
            assertFalse(line, line.contains("Password=") || line.contains("passwd="));
        }
    }

    private static Activity started(Activity from, Class<? extends Activity> screen) {
        // Used where the next screen starts after a backend reply rather than on the click itself,
        // so it waits for the intent before building the activity.
        assertTrue(TestSupport.settle(5000, () -> shadowOf(from).peekNextStartedActivity() != null));
        return next(from, screen);
    }

    @Test
    public void passwordLoginStoresTheUserAndUpdatesMe() throws Exception {
        NewHomeActivity home = me();
        LoginActivity login = loginScreen(home);
        type(login, R.id.et_login_email, "13800000001");
        type(login, R.id.et_login_password, "123456");
        TestSupport.screenshot(login, "login");
        click(login, R.id.btn_Longine);
        assertTrue(TestSupport.settle(5000, MyApplication::getLoginState));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // getCookies holds the session token the backend issued for this user.
        assertEquals("tok13800000001", MyApplication.getCookies());
        assertEquals("13800000001", MyApplication.getPhone());
        assertEquals("Tom", MyApplication.getNick_name());
        assertTrue(MyApplication.getheader_img("13800000001").endsWith("img/avatar.png"));
        assertTrue(login.isFinishing());
        TestSupport.settle(300);
        assertTrue(TestSupport.texts(home).contains("Tom"));
        assertEquals("编辑个人资料", text(home, R.id.tv_login_name));
        noPasswordInAnAddress();
    }

    @Test
    public void wrongPasswordEmptyPasswordAndMalformedPhoneAreRefused() {
        LoginActivity login = loginScreen(me());
        type(login, R.id.et_login_email, "13800000001");
        type(login, R.id.et_login_password, "wrong1");
        click(login, R.id.btn_Longine);
        // The wrong password needs a server reply, so this waits; the empty password and the
        // seven-digit phone are refused before any request, so their toasts are read at once.
        assertTrue(toastIs("用户名或密码错误"));

        type(login, R.id.et_login_password, "");
        click(login, R.id.btn_Longine);
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_email, "1380000");
        type(login, R.id.et_login_password, "123456");
        click(login, R.id.btn_Longine);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // After all three attempts nobody is logged in, and the login screen is still open.
        assertFalse(MyApplication.getLoginState());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerBySmsNeedsTheAgreementTicked() throws Exception {
        NewHomeActivity home = me();
        LoginActivity login = loginScreen(home);
        click(login, R.id.text_register);
        SMSLoginActivity sms = next(login, SMSLoginActivity.class);
        // The same SMS screen serves login, registration, account binding and password reset;
        // opened from register, its registration area must be visible.
        assertEquals(View.VISIBLE, sms.findViewById(R.id.relayout_register_area).getVisibility());
        click(sms, R.id.w_agreement);
        AgreeActivity agreement = next(sms, AgreeActivity.class);
        // The agreement screen is built without finishing the SMS screen, so the test keeps typing
        // into the SMS screen afterwards.
        assertTrue(text(agreement, R.id.txt_agree_content).startsWith("用户协议"));

        enterCode(sms, "13900000023");
        TestSupport.screenshot(sms, "sms_register");
        click(sms, R.id.w_next);
        // With the box unticked, the request is refused locally with a toast and no login follows.
        assertEquals("请同意《用户协议》", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.getLoginState());

        ((CheckBox) sms.findViewById(R.id.w_ck_argement)).setChecked(true);
        click(sms, R.id.w_next);
        assertTrue(TestSupport.settle(5000, MyApplication::getLoginState));
        // The backend created this user on the first code login, and its token and stored nickname
        // are what the app must now hold and show.
        JSONObject user = store.getUser("13900000023");
        assertNotNull(user);
        assertEquals(user.getString("token"), MyApplication.getCookies());
        assertTrue(sms.isFinishing());
        TestSupport.settle(300);
        assertTrue(TestSupport.texts(home).contains(user.getString("nick_name")));
    }

    @Test
    public void qqAccountIsBoundToAPhoneOnceThenLogsInDirectly() {
        // These properties supply the account id, name and avatar the third-party login returns in
        // this test; finally clears them so that later tests do not see them.
        System.setProperty("umeng.uid", "qq-openid-24");
        System.setProperty("umeng.name", "QQ小明");
        String icon = TestSupport.backend().getBaseUrl() + "img/author2.png";
        System.setProperty("umeng.icon", icon);
        try {
            NewHomeActivity home = me();
            LoginActivity login = loginScreen(home);
            click(login, R.id.image_login_qq);
            // An account the backend does not know yet must first be tied to a phone by SMS, and
            // that screen opens only after the login result comes back.
            SMSLoginActivity bind = (SMSLoginActivity) started(login, SMSLoginActivity.class);
            enterCode(bind, "13900000024");
            click(bind, R.id.w_next);
            // The bound account takes the third-party name and avatar, both on the backend record
            // and in the app.
            assertTrue(TestSupport.settle(5000, () -> bind.isFinishing() && "QQ小明".equals(MyApplication.getNick_name())));
            assertEquals("QQ小明", store.getUser("13900000024").getString("nick_name"));
            assertEquals(icon, MyApplication.getheader_img("13900000024"));
            assertTrue(MyApplication.getLoginState());

            // After logging out, pressing the same button again must log in at once with the bound
            // phone and start no further screen.
            logout(home);
            assertFalse(MyApplication.getLoginState());
            LoginActivity again = loginScreen(home);
            click(again, R.id.image_login_qq);
            assertTrue(TestSupport.settle(5000, MyApplication::getLoginState));
            assertEquals("13900000024", MyApplication.getPhone());
            assertTrue(again.isFinishing());
            assertNull(shadowOf(again).getNextStartedActivity());
        } finally {
            System.clearProperty("umeng.uid");
            System.clearProperty("umeng.name");
            System.clearProperty("umeng.icon");
        }
    }

    @Test
    public void forgottenPasswordIsResetAfterAnSmsCodeAndTheNextLoginTakesIt() {
        NewHomeActivity home = me();
        LoginActivity login = loginScreen(home);
        click(login, R.id.login_forgive);
        SMSLoginActivity sms = next(login, SMSLoginActivity.class);
        // Opened from the forgotten-password link, the screen's button reads "next step" instead
        // of logging in.
        assertEquals("下一步", text(sms, R.id.w_next));
        enterCode(sms, "13900000025");
        click(sms, R.id.w_next);
        // The code is checked with the server first, and only then does the password screen open.
        ModifyActivity modify = (ModifyActivity) started(sms, ModifyActivity.class);
        type(modify, R.id.new_pwd, "newpass25");
        type(modify, R.id.activity_et_newPwd, "newpass25");
        click(modify, R.id.activity_btn_modify);
        assertTrue(toastIs("密码修改成功"));
        assertTrue(modify.isFinishing());

        logout(home);
        // Logging in with the new password shows that the reset reached the backend.
        login(home, "13900000025", "newpass25");
        assertEquals("13900000025", MyApplication.getPhone());
        noPasswordInAnAddress();
    }

    @Test
    public void profileTakesAnAlbumAvatarANicknameAndAPassword() throws Exception {
        ActivityController<NewHomeActivity> app = start();
        NewHomeActivity home = app.get();
        String phone = "13900000026";
        smsLogin(home, phone);
        app.pause().resume();
        TestSupport.settle(300);
        home.findViewById(R.id.tv_login_name).performClick();
        // Once logged in, the name line starts the profile for a result, and that result is handed
        // back to home at the end of the test.
        IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        PersionInfoActivity info = Robolectric.buildActivity(PersionInfoActivity.class, opened.intent).setup().get();
        assertEquals(phone, text(info, R.id.w_user_phone));

        // avatar: album, then the host's crop, then the upload
        click(info, R.id.persion_head);
        // Item 0 of the avatar dialog is the album, and the app must answer it with a chooser
        // intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // Writes a 16 by 16 blue PNG to the cache so the album result carries a file URI that can
        // be decoded.
        File png = new File(info.getCacheDir(), "picked.png");
        Bitmap picked = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked URI must make the app start a crop on that same URI; the crop
        // result carries the bitmap in the "data" extra.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(png), crop.intent.getData());
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeFile(png.getPath())));
        // The upload counts as done once the backend record points to a path under upload/.
        assertTrue(TestSupport.settle(5000, () -> store.getUser(phone).getString("header_img").startsWith("upload/")));

        // nickname
        click(info, R.id.w_user_nick_lay);
        AlertDialog nickDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nickDialog).getView()).setText("小红");
        nickDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(toastIs("修改成功"));
        assertEquals("小红", store.getUser(phone).getString("nick_name"));
        assertEquals("小红", text(info, R.id.w_user_nick));
        TestSupport.screenshot(info, "profile");

        // password
        click(info, R.id.w_change_pwd);
        ModifyActivity modify = next(info, ModifyActivity.class);
        type(modify, R.id.new_pwd, "secret26");
        type(modify, R.id.activity_et_newPwd, "secret26");
        click(modify, R.id.activity_btn_modify);
        // Only the backend record confirms this change, and it is waited on because saving is
        // asynchronous.
        assertTrue(TestSupport.settle(5000, () -> "secret26".equals(store.getUser(phone).getString("password"))));

        // back on "Me": the new name, and the avatar the backend now hands out
        click(info, R.id.userInfo_back);
        assertTrue(info.isFinishing());
        // The profile's result code is passed back to home explicitly, since the two activities
        // were built separately.
        shadowOf(home).receiveResult(opened.intent, shadowOf(info).getResultCode(), null);
        app.pause().resume();
        String uploaded = store.getUser(phone).getString("header_img");
        // The avatar the app stores must end with the path the backend now holds.
        assertTrue(TestSupport.settle(5000, () -> MyApplication.getheader_img(phone).endsWith(uploaded)));
        assertTrue(TestSupport.texts(home).contains("小红"));
    }

    @Test
    public void feedbackIsSentWithTheDeviceInfoAndAnEmptyTextIsRefused() {
        NewHomeActivity home = me();
        home.findViewById(R.id.w_account).performClick();
        FeedbackActivity feedback = next(home, FeedbackActivity.class);
        type(feedback, R.id.userfeed_email, "tom@example.com");
        click(feedback, R.id.fade_menu_right);
        // An empty feedback text is refused locally even when the email field is filled in.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.user_feedback, "声音再大一点");
        feedback.findViewById(R.id.user_feedback).requestFocus();
        click(feedback, R.id.fade_menu_right);
        assertTrue(toastIs("反馈成功"));
        assertTrue(feedback.isFinishing());
        // Finds the submission by its text among everything the store holds; get() throws when
        // none matches.
        JSONObject sent = store.getFeedback().stream()
                .filter(f -> "声音再大一点".equals(f.getString("Content"))).findFirst().get();
        assertEquals("tom@example.com", sent.getString("Email"));
        // The app must attach SystemUtil.OsInfo, and that value must not be empty.
        assertEquals(SystemUtil.OsInfo, sent.getString("OSInfo"));
        assertFalse(SystemUtil.OsInfo.isEmpty());
    }

    @Test
    public void settingsOpenFaqAboutDownloadsClearTheCacheAndLogOut() throws Exception {
        NewHomeActivity home = me();
        login(home, "13800000001", "123456");
        home.findViewById(R.id.w_setting).performClick();
        SettingActivity settings = next(home, SettingActivity.class);
        TestSupport.screenshot(settings, "settings");

        click(settings, R.id.setting_advice);
        // FAQ, about and downloads each start a screen from settings, and next takes each start
        // off the queue before the following click.
        FQAQuestionActivity faq = next(settings, FQAQuestionActivity.class);
        assertTrue(text(faq, R.id.txt_faq_content).startsWith("1. 如何购买图书？"));
        click(settings, R.id.setting_about);
        AboutActivity about = next(settings, AboutActivity.class);
        assertTrue(TestSupport.texts(about).containsAll(java.util.Arrays.asList("关于我们", "版本号：2.5.5")));
        click(settings, R.id.setting_download);
        next(settings, MyDownLoadActivity.class);
        // Clearing the cache asks for confirmation first.
        click(settings, R.id.setting_cache);
        confirmLatestDialog();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.w_login_out);
        confirmLatestDialog();
        // Logging out also starts a service with the action_logout action and closes settings.
        assertEquals("action_logout", shadowOf(settings).getNextStartedService().getAction());
        assertFalse(MyApplication.getLoginState());
        assertTrue(settings.isFinishing());
        TestSupport.settle(200);
        // Back on Me, the name line shows the logged-out prompt again.
        assertEquals("点击登录", text(home, R.id.tv_login_name));
        assertTrue(TestSupport.texts(home).contains("我的"));
    }

    @Test
    public void registerAndForgetScreensWorkWhenStartedByAnIntent() {
        String phone = "13900000027";
        // Register and forget are built with a default intent, so they must work without any
        // extras.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_register_phone, phone);
        click(register, R.id.regist_textView_yangzheng);
        assertTrue(TestSupport.settle(5000, () -> store.getSmsCode(phone) != null));
        type(register, R.id.et_register_yanzhengma, store.getSmsCode(phone));
        type(register, R.id.et_register_password, "pass2727");
        click(register, R.id.btn_Regist);
        assertTrue(toastIs("注册成功"));
        assertEquals("pass2727", store.getUser(phone).getString("password"));

        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(forget, R.id.et_forgive_phone, phone);
        click(forget, R.id.forgive_textView_yangzheng);
        assertTrue(TestSupport.settle(5000, () -> store.getSmsCode(phone) != null));
        type(forget, R.id.et_forgive_yanzhengma, store.getSmsCode(phone));
        type(forget, R.id.et_forgive_password, "pass2828");
        type(forget, R.id.et_forgive_password_two1, "pass2828");
        click(forget, R.id.btn_forgive);
        assertTrue(toastIs("密码修改成功"));
        assertEquals("pass2828", store.getUser(phone).getString("password"));
        noPasswordInAnAddress();
    }

    @Test
    public void smsLoginCodeScreenSendsACodeToItsPhoneAndLogsIn() {
        String phone = "13800000001";
        // The screen takes its phone from the login_phone extra.
        Intent intent = new Intent().putExtra("login_phone", phone);
        SMSLoginCodeActivity screen = Robolectric.buildActivity(SMSLoginCodeActivity.class, intent).setup().get();
        assertEquals("短信验证码发送至" + phone, text(screen, R.id.w_login_phone));
        // No click is needed here: the screen requests the code by itself when it opens.
        assertTrue(TestSupport.settle(5000, () -> store.getSmsCode(phone) != null));
        type(screen, R.id.w_verification_code, store.getSmsCode(phone));
        click(screen, R.id.w_sms_login);
        assertTrue(TestSupport.settle(5000, MyApplication::getLoginState));
        assertEquals("tok13800000001", MyApplication.getCookies());
        assertTrue(screen.isFinishing());
    }
}
