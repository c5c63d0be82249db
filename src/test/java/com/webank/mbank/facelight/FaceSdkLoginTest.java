/*
 * Exercises the face SDK's two login calls against StandInServer, whose base URL setUp points
 * HcHttp at. The callback records each answer as a string, and await waits for it and clears it,
 * so one test can make several calls in turn. The sign login test checks that the salt ends with a
 * session value the backend holds, and that replaying the same nonce fails and leaves the salt
 * unchanged. The parameter login test expects failure until an order number is set.
 */
package com.webank.mbank.facelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.webank.mbank.facelight.net.FaceLoginParam;
import com.webank.mbank.facelight.net.HcHttp;
import com.webank.mbank.facelight.net.LoginCallback;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.FaceBackend;
import standin.StandInServer;
import testing.Await;

/** The face SDK's two sign-in calls, as README's example makes them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceSdkLoginTest {
    /**
     * Null means no answer yet; await sets it back to null after reading it.
     */
    private String outcome;
    private final LoginCallback callback = new LoginCallback() {
        @Override
        public void onSuccess() {
            outcome = "ok";
        }

        @Override
        public void onFailure(String errCode, String errMsg) {
            // Code and message are folded into one string so a single assertEquals checks both.
            outcome = "failed " + errCode + " " + errMsg;
        }
    };

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        HcHttp.baseUrl("https://api.facesdk.example");
        HcHttp.init(RuntimeEnvironment.getApplication(), false);
    }

    private String await() {
        Await.until("the sign-in's outcome", () -> outcome != null);
        // Clearing after the copy makes the next await wait for a new answer instead of returning
        // this one.
        String result = outcome;
        outcome = null;
        return result;
    }

    @Test
    public void signLoginKeepsTheSessionsSaltAndRefusesAReusedNonce() throws Exception {
        WbFaceVerifySdk sdk = WbFaceVerifySdk.getInstance();
        sdk.login("app-1", "user-1", "nonce-sign-1", "sign-1", callback);
        assertEquals("ok", await());
        // The backend is looked up by the host of the base URL set in setUp.
        FaceBackend backend = StandInServer.get().backend("facesdk.example");
        // the salt comes from the debug_msg cookie of the sign-in answer
        assertTrue(sdk.getSalt(), backend.sessions.containsValue(sdk.getSalt().substring("YOUR_SALT_PREFIX".length())));

        // Kept to show that the refused login below leaves the salt as it was.
        String salt = sdk.getSalt();
        sdk.login("app-1", "user-1", "nonce-sign-1", "sign-1", callback);
        // The same nonce a second time is refused with code 66660004.
        assertEquals("failed 66660004 nonce已使用", await());
        assertEquals(salt, sdk.getSalt());
    }

    @Test
    public void ssoLoginNeedsTheOrderNumber() throws Exception {
        FaceLoginParam param = new FaceLoginParam();
        param.setAppId("app-2");
        param.setUserId("user-2");
        param.setNonce("nonce-sso-1");
        param.setSign("sign-2");
        param.setVersion("1.0.0");
        WbFaceVerifySdk.getInstance().login(param, callback);
        // Without an order number any outcome but ok is accepted.
        assertNotEquals("ok", await());

        param.setOrderNo("order-1");
        WbFaceVerifySdk.getInstance().login(param, callback);
        assertEquals("ok", await());
    }
}
