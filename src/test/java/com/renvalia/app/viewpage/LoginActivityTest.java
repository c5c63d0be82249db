/*
 * Drives the login screens under Robolectric against a local server's backend for the mall.example
 * host, and checks where each sign-in path leads. Each test adds its own account, builds a screen,
 * types and clicks by view id through the Screens helpers, then asserts on the next activity
 * started and on the user held by UserManager and SharedPreferencesUtils. All tests share the one
 * backend, so each uses its own account name and phone number. Answers that arrive later, such as
 * SMS codes, captchas and lookups, are waited for with until instead of being assumed ready.
 */
package com.renvalia.app.viewpage;

import static com.renvalia.app.viewpage.Screens.captchaOf;
import static com.renvalia.app.viewpage.Screens.click;
import static com.renvalia.app.viewpage.Screens.field;
import static com.renvalia.app.viewpage.Screens.inDialog;
import static com.renvalia.app.viewpage.Screens.nextStarted;
import static com.renvalia.app.viewpage.Screens.start;
import static com.renvalia.app.viewpage.Screens.toastAfter;
import static com.renvalia.app.viewpage.Screens.type;
import static com.renvalia.app.viewpage.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvalia.app.R;
import com.renvalia.app.manager.UserManager;
import com.renvalia.app.presenter.LoginPresenter;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.renvalia.app.viewpage.union.SellerMainActivity;
import com.renvalia.appbuyer.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppBackend;
import standin.StandInServer;
import testing.Await;

/** Password, SMS and WeChat sign-in from the login screen, and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Set once for the whole class and shared by every test, which is why each test registers its
     * own account name and phone number.
     */
    private static AppBackend backend;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test: starts the server and keeps the backend that answers for the
        // mall.example host.
        backend = StandInServer.start().backend("mall.example");
    }

    /**
     * Builds a fresh login screen, fills name and password and ticks the checkbox, but leaves the
     * login button unclicked so each caller decides what the click should lead to.
     */
    private static LoginActivity typeLogin(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_number_edit_text, name);
        type(login, R.id.pwd_edit_text, password);
        click(login, R.id.checkbox);
        return login;
    }

    @Test
    public void passwordLoginSavesUserAndOpensMain() {
        backend.addAccount("buyer_pw", "13800000101", "Buyer@2024");
        LoginActivity login = typeLogin("buyer_pw", "Buyer@2024");
        click(login, R.id.login_btn);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // Both the in-memory current user and the copy saved in shared preferences must name the
        // account; a login that set only one fails here.
        assertEquals("buyer_pw", UserManager.getInstance().getCurrentUser().getAccountName());
        assertEquals("buyer_pw", SharedPreferencesUtils.getUserData().getAccountName());
    }

    @Test
    public void captchaRowAfterThreeWrongPasswordsThenCaptchaLetsIn() {
        backend.addAccount("buyer_cap", "13800000102", "Buyer@2024");
        LoginActivity login = typeLogin("buyer_cap", "wrong-one");
        // Only the first failure's toast text is checked; the next two clicks still go through
        // toastAfter so each answer has landed before the following click.
        assertEquals("账号或密码错误，还可尝试2次", toastAfter(() -> click(login, R.id.login_btn)));
        toastAfter(() -> click(login, R.id.login_btn));
        toastAfter(() -> click(login, R.id.login_btn));
        // After the third wrong password the captcha row must be shown, which the remaining steps
        // depend on.
        assertEquals(View.VISIBLE, login.findViewById(R.id.verify_code_container).getVisibility());
        type(login, R.id.pwd_edit_text, "Buyer@2024");
        // captchaOf gets a supplier, not a token, so the presenter's token is read when captchaOf
        // calls it rather than at this line.
        type(login, R.id.verify_code_et, captchaOf(backend, () -> presenter(login).getToken()));
        click(login, R.id.login_btn);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    /** The login screen's presenter: it keeps the token the captcha was issued under. */
    private static LoginPresenter presenter(LoginActivity login) {
        // Read by field name, so renaming loginPresenter in LoginActivity breaks this helper and
        // every test that uses it.
        return (LoginPresenter) field(login, "loginPresenter");
    }

    @Test
    public void weakPasswordLeadsToResetWithTheAccountsPhone() {
        // The password is accepted yet the screen shows a tip leading to a reset; the reset screen
        // must carry the phone registered for the account.
        backend.addAccount("buyer_weak", "13800000103", "12345678");
        LoginActivity login = typeLogin("buyer_weak", "12345678");
        click(login, R.id.login_btn);
        // Takes the confirm button from the tip dialog now showing; it is clicked only after the
        // lookup below has answered.
        View confirm = inDialog(R.id.tip_confirm);
        // a person reads the tip first: by then the phone lookup the screen started has answered
        until("the phone lookup's answer", () -> presenter(login).phoneByUser != null);
        click(confirm);
        Intent reset = nextStarted(login);
        assertEquals(ForgetPwdActivity.class.getName(), reset.getComponent().getClassName());
        // The phone must come from the lookup the screen started, and the extra is named phone.
        assertEquals("13800000103", reset.getStringExtra("phone"));
    }

    @Test
    public void sellerGoesToSellerHome() {
        // The account is flagged as a seller before sign-in, so the same login button must lead to
        // the seller home instead of MainActivity.
        backend.addAccount("seller_pw", "13800000104", "Seller@2024").seller = true;
        LoginActivity login = typeLogin("seller_pw", "Seller@2024");
        click(login, R.id.login_btn);
        assertEquals(SellerMainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    /**
     * Runs a whole SMS sign-in: phone, captcha answer, code request, a wait until the backend has
     * issued a code for this number, the code, checkbox, login. It returns the screen so the
     * caller can check where it went.
     */
    private static SmsLoginActivity smsLoginWithCode(String mobile) {
        SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class).setup().get();
        type(sms, R.id.phone_number_edit_text, mobile);
        // the captcha the screen was given (its verifyCodeBean) and will send back by its id
        type(sms, R.id.verify_code_text, captchaOf(backend, () -> {
            Object given = field(sms, "verifyCodeBean");
            return given == null ? null : (String) field(given, "captchaId");
        }));
        click(sms, R.id.get_verify_code_btn);
        // The code is read back from the backend, so the wait ends as soon as the backend records
        // one for this mobile.
        until("the SMS code", () -> backend.smsCode(mobile) != null);
        type(sms, R.id.verfiy_edit_text, backend.smsCode(mobile));
        click(sms, R.id.checkbox);
        click(sms, R.id.login_btn);
        return sms;
    }

    @Test
    public void smsLoginWithThePrintedCode() {
        backend.addAccount("buyer_sms", "13800000105", "Buyer@2024");
        SmsLoginActivity sms = smsLoginWithCode("13800000105");
        assertEquals(MainActivity.class.getName(), nextStarted(sms).getComponent().getClassName());
        assertEquals("buyer_sms", UserManager.getInstance().getCurrentUser().getAccountName());
    }

    @Test
    public void smsLoginWithSeveralAccountsOffersTheChooser() {
        backend.addAccount("buyer_one", "13800000106", "Buyer@2024");
        // Two accounts share one phone, so an SMS login cannot pick an account by itself and must
        // offer a chooser.
        backend.addAccount("buyer_two", "13800000106", "Buyer@2024");
        SmsLoginActivity sms = smsLoginWithCode("13800000106");
        RecyclerView list = (RecyclerView) inDialog(R.id.user_recycler);
        // The rows are laid out after the dialog opens, so the test waits for both before
        // clicking.
        until("the two accounts listed", () -> list.getChildCount() == 2);
        // Clicks the second row; the assertion below expects it to sign in buyer_two.
        click(list.getChildAt(1));
        assertEquals(MainActivity.class.getName(), nextStarted(sms).getComponent().getClassName());
        assertEquals("buyer_two", UserManager.getInstance().getCurrentUser().getAccountName());
    }

    @Test
    public void smsLoginStillWorksAfterTheCaptchaIsRefreshed() {
        backend.addAccount("buyer_refresh", "13800000109", "Buyer@2024");
        SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class).setup().get();
        type(sms, R.id.phone_number_edit_text, "13800000109");
        type(sms, R.id.verify_code_text, captchaOf(backend, () -> {
            Object given = field(sms, "verifyCodeBean");
            return given == null ? null : (String) field(given, "captchaId");
        }));
        click(sms, R.id.get_verify_code_btn);
        until("the SMS code", () -> backend.smsCode("13800000109") != null);
        // Keeps the captcha object the SMS code was requested under, to compare by reference once
        // the image is clicked.
        Object used = field(sms, "verifyCodeBean");
        click(sms, R.id.verfiy_code_img);
        // A refresh counts only once the screen holds a different captcha object; login then must
        // still pass with the code sent before it.
        until("a new captcha on the screen", () -> field(sms, "verifyCodeBean") != used);
        type(sms, R.id.verfiy_edit_text, backend.smsCode("13800000109"));
        click(sms, R.id.checkbox);
        click(sms, R.id.login_btn);
        assertEquals(MainActivity.class.getName(), nextStarted(sms).getComponent().getClassName());
    }

    @Test
    public void closingTheSmsScreenBeforeItsCaptchaArrivesCrashesNothing() {
        // Compared by reference later, so any newly issued captcha string ends the wait.
        String before = backend.lastCaptcha();
        // what would crash the app on the main thread (RxJava hands it to the thread's handler)
        List<Throwable> crashes = new ArrayList<>();
        // Set on the current thread only, and reset to null in finally so later tests do not
        // collect into this list.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // the backend serves one request at a time: while it is held, the screen closes unanswered
            synchronized (backend) {
                // Built, set up and destroyed while the backend's lock is held, so the captcha
                // request the screen made cannot be answered before the destroy.
                Robolectric.buildActivity(SmsLoginActivity.class).setup().destroy();
                // Runs what the main thread had queued, still under the lock, so the destroy is
                // fully handled before any answer can come.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // a new captcha (a new string even with the same digits), its answer queued on the main thread
            Await.until("the captcha's answer", () -> backend.lastCaptcha() != before
                    && !shadowOf(Looper.getMainLooper()).isIdle(), () -> {
            });
            // Runs the queued captcha answer now that its screen is gone; any throwable it raised
            // lands in crashes.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // Compared with an empty list, so a failure prints the throwables that were caught.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void wechatTipWithoutTheAppAndAnAnswerDeliveredSignsIn() {
        // Binds the code wx-code-1 to the new account, so the answer delivered below can sign it
        // in.
        backend.bindWechat("wx-code-1", backend.addAccount("buyer_wx", "13800000107", "Buyer@2024"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.checkbox);
        // With no WeChat package installed, tapping the icon gives only this toast and starts
        // nothing.
        assertEquals("您还未安装微信客户端！", toastAfter(() -> click(login, R.id.iv_wechat)));
        // The answer arrives by starting WXEntryActivity with a command, error code 0, the code
        // bound above and the wechat_login state.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx.command", 1).putExtra("wx.errCode", 0)
                .putExtra("wx.code", "wx-code-1").putExtra("wx.state", "wechat_login");
        start(WXEntryActivity.class, answer);
        // The main screen is expected as a start recorded on the login screen, not on
        // WXEntryActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("buyer_wx", UserManager.getInstance().getCurrentUser().getAccountName());
    }

    @Test
    public void logoutClearsTheSavedUser() {
        backend.addAccount("buyer_out", "13800000108", "Buyer@2024");
        LoginActivity login = typeLogin("buyer_out", "Buyer@2024");
        click(login, R.id.login_btn);
        // Started from the intent the login produced, so the main screen opens as after a real
        // sign-in.
        MainActivity main = start(MainActivity.class, nextStarted(login));
        main.userLoginOut();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Logout must clear both the in-memory user and the one saved in preferences.
        assertNull(UserManager.getInstance().getCurrentUser());
        assertNull(SharedPreferencesUtils.getUserData());
    }
}
