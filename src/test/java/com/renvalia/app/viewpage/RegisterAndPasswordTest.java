/*
 * Walks the sign-in screens end to end against one test backend using the Screens helpers. It
 * covers a new registration, a registration with a known phone, a forgotten-password reset and a
 * forced password change. Captchas are read from the backend by the token the screen's presenter
 * holds, and SMS codes by phone number. Each next screen is built from the intent the previous one
 * started. The backend is shared by the whole class, so each test uses its own phones and account
 * names.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvalia.app.R;
import com.renvalia.app.manager.UserManager;
import com.renvalia.app.presenter.RegistPresenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.AppBackend;
import standin.StandInServer;

/** Registration, forgotten password and the forced password change. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndPasswordTest {
    /**
     * Shared by all tests; accounts one test adds stay for the others.
     */
    private static AppBackend backend;

    @BeforeClass
    public static void startServer() throws Exception {
        backend = StandInServer.start().backend("mall.example");
    }

    /** The token the screen's captcha was issued under (its RegistPresenter asks for the captcha and the SMS code). */
    private static String tokenOf(android.app.Activity screen) {
        // Both the register and the forgot-password screens keep a field of this name; field()
        // throws an AssertionError on a screen without it.
        return ((RegistPresenter) field(screen, "registPresenter")).getToken();
    }

    /** Register step 1 up to the register button: phone, captcha, the printed SMS code, agreement. */
    private static RegisterActivity registerStepOne(String mobile) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.phone_number_edit_text, mobile);
        // The captcha is typed before the SMS code is requested; captchaOf waits until the screen
        // holds a token the backend has a captcha for.
        type(register, R.id.verify_code_text, captchaOf(backend, () -> tokenOf(register)));
        click(register, R.id.get_verify_code_btn);
        // The code arrives off the main thread, so the backend is polled until it has recorded one
        // for this number.
        until("the SMS code", () -> backend.smsCode(mobile) != null);
        type(register, R.id.verfiy_edit_text, backend.smsCode(mobile));
        click(register, R.id.checkbox);
        // Ends with the register click; callers read which screen that starts.
        click(register, R.id.register_btn);
        return register;
    }

    @Test
    public void newPhoneRegistersThroughBothStepsAndIsLoggedIn() {
        Intent next = nextStarted(registerStepOne("13800000201"));
        assertEquals(RegisterNextAcitivty.class.getName(), next.getComponent().getClassName());
        RegisterNextAcitivty step2 = start(RegisterNextAcitivty.class, next);
        type(step2, R.id.user_name_edit_text, "new_buyer_01");
        type(step2, R.id.password_edit_text, "Newbie@2024");
        type(step2, R.id.password_confirm_edit_text, "Newbie@2024");
        // an optional picker: the goods categories come from the server
        click(step2, R.id.line_category);
        // The picker is started for a result; its intent is kept to route the result back below.
        ShadowActivity.IntentForResult picking = shadowOf(step2).getNextStartedActivityForResult();
        shadowOf(step2).getNextStartedActivity(); // the picker, also in the list of started screens
        RegisterHelpActivity picker = start(RegisterHelpActivity.class, picking.intent);
        RecyclerView rows = picker.findViewById(R.id.recyclerView);
        // Rows come from the server, so the test waits until at least one is laid out.
        until("the goods categories", () -> rows.getChildCount() > 0);
        click(rows.getChildAt(0));
        click(picker, R.id.btn);
        // The picker's own result code and intent are handed to step 2 as if the system returned
        // them.
        shadowOf(step2).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        click(step2, R.id.register_btn);
        assertEquals(MainActivity.class.getName(), nextStarted(step2).getComponent().getClassName());
        assertEquals("new_buyer_01", UserManager.getInstance().getCurrentUser().getAccountName());
        // The category picked on the first row must reach the backend in the registration's
        // goodsCategoryStr.
        assertTrue(backend.account("new_buyer_01").registration.get("goodsCategoryStr").contains("钢材"));
    }

    @Test
    public void registeredPhoneGoesToUpgradeThenBackToLoginWithThePhone() {
        // With the phone already registered, the same step one leads to UpgradeActivity instead of
        // step 2.
        backend.addAccount("old_buyer_01", "13800000202", "Buyer@2024");
        Intent upgrade = nextStarted(registerStepOne("13800000202"));
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        UpgradeActivity screen = start(UpgradeActivity.class, upgrade);
        // After login_cb and next, the login screen must open with the phone already filled in.
        click(screen, R.id.login_cb);
        click(screen, R.id.upgrade_next_btn);
        LoginActivity login = start(LoginActivity.class, nextStarted(screen));
        assertEquals("13800000202", ((TextView) login.findViewById(R.id.phone_number_edit_text)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetWithThePrintedCodeAndTheNewOneLogsIn() {
        // Two accounts on one phone make the reset ask for an account name.
        backend.addAccount("fp_buyer_one", "13800000203", "Buyer@2024");
        backend.addAccount("fp_buyer_two", "13800000203", "Buyer@2024");
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.phone_number_edit_text, "13800000203");
        type(forget, R.id.verify_code_et, captchaOf(backend, () -> tokenOf(forget)));
        click(forget, R.id.get_verify_code_btn);
        until("the SMS code", () -> backend.smsCode("13800000203") != null);
        type(forget, R.id.verfiy_edit_text, backend.smsCode("13800000203"));
        click(forget, R.id.next_step_btn);
        // two accounts on the phone: the server asks which one
        FetchSmsCodeActivity account = start(FetchSmsCodeActivity.class, nextStarted(forget));
        // On this screen the account name goes into verfiy_edit_text.
        type(account, R.id.verfiy_edit_text, "fp_buyer_two");
        click(account, R.id.next_btn);
        ModifyPwdActivity modify = start(ModifyPwdActivity.class, nextStarted(account));
        type(modify, R.id.password_edit_text, "Renewed@2025");
        type(modify, R.id.password_confirm_edit_text, "Renewed@2025");
        click(modify, R.id.confirm_btn);
        LoginActivity login = start(LoginActivity.class, nextStarted(modify));
        // Logging in with the new password proves the reset changed the chosen account.
        type(login, R.id.phone_number_edit_text, "fp_buyer_two");
        type(login, R.id.pwd_edit_text, "Renewed@2025");
        click(login, R.id.checkbox);
        click(login, R.id.login_btn);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("fp_buyer_two", UserManager.getInstance().getCurrentUser().getAccountName());
    }

    @Test
    public void forcedChangeThenTheLoginScreenLogsInWithTheNewPassword() {
        // needUpdatePassword makes this account's login require a change.
        backend.addAccount("must_change", "13800000204", "Initial@2024").needUpdatePassword = true;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_number_edit_text, "must_change");
        type(login, R.id.pwd_edit_text, "Initial@2024");
        click(login, R.id.checkbox);
        click(login, R.id.login_btn);
        // The login first shows a dialog; confirming it starts NeedUpdatePwdActivity.
        click(inDialog(R.id.tip_confirm));
        NeedUpdatePwdActivity change = start(NeedUpdatePwdActivity.class, nextStarted(login));
        type(change, R.id.password_edit_text, "Changed@2025");
        type(change, R.id.password_confirm_edit_text, "Changed@2025");
        // toastAfter clears older toasts first, so this is the text shown after confirming.
        assertEquals("修改密码成功", toastAfter(() -> click(change, R.id.confirm_btn)));
        // MainActivity is read from the login screen's started intents, not the change screen's.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("must_change", UserManager.getInstance().getCurrentUser().getAccountName());
    }
}
