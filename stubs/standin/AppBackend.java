/*
 * Stand-in for the app's own backend (https://www.mall.example/gateway, which can't be had here):
 * accounts (MD5 passwords, role flags), image captchas drawn into PNGs, SMS codes (the SMS gateway
 * is a stand-in too: codes are printed to System.out instead of sent), session tokens in the
 * x-auth-token header, and the {success, code, description, data} envelope. State is in memory.
 * Registered in StandInServer for the hosts under mall.example.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class AppBackend implements HttpHandler {
    /** Wrong passwords for one login name after which a captcha is asked for (020003). */
    public static final int FAILURES_BEFORE_CAPTCHA = 3;
    /** The app's id with the bank's web SDK (the app's string wechat_bank_key), for which tickets are asked. */
    public static final String BANK_APP_ID = "wechat_bank_key_placeholder";
    /** The bank's page that the web SDK opens for the app's users. */
    public static final String BANK_PAGE = "https://h5.service.example/bank/index.html";
    /** Extra accounts at start: "name:mobile:password[:role+role...]" separated by commas (README). */
    public static final String ACCOUNTS_PROPERTY = "standin.accounts";

    /** One account of the platform. Tests and tries may change the flags. */
    public static class Account {
        public final String accountId;
        public String accountName;
        public String mobile;
        public String passwordMd5;
        public boolean buyer = true;
        public boolean seller;
        public boolean carrier;
        public boolean needUpdatePassword;
        public String deviceToken;
        /** The driver role the account holds (0: none). */
        public int driverRole;
        public final Map<String, String> registration = new LinkedHashMap<>();

        Account(String accountId) {
            this.accountId = accountId;
        }
    }

    /** What a token stands for: an image captcha, a phone proven by SMS, a signed-in account. */
    private static class Session {
        String captcha;
        String mobile;
        Account account;
    }

    private static final String[] TENANTS = {"华东交易中心", "华南交易中心", "华北交易中心"};
    private static final String[] PROVINCES = {"上海", "江苏", "浙江", "广东", "北京"};
    private static final String[] GOODS = {"钢材", "煤炭", "化工", "有色金属"};

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, String> wechatBindings = new ConcurrentHashMap<>();
    private final Map<String, String> wechatLoginCodes = new ConcurrentHashMap<>();
    private final List<JsonObject> crashReports = new ArrayList<>();

    public AppBackend() {
        String extra = System.getProperty(ACCOUNTS_PROPERTY, "");
        for (String entry : extra.split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length >= 3) {
                Account account = addAccount(parts[0], parts[1], parts[2]);
                if (parts.length > 3) {
                    account.buyer = parts[3].contains("buyer");
                    account.seller = parts[3].contains("seller");
                    account.carrier = parts[3].contains("carrier");
                    account.needUpdatePassword = parts[3].contains("update");
                }
            }
        }
    }

    /** Adds a buyer account; the returned account's flags may be changed. */
    public synchronized Account addAccount(String accountName, String mobile, String password) {
        Account account = new Account(String.valueOf(100000 + accounts.size() + 1));
        account.accountName = accountName;
        account.mobile = mobile;
        account.passwordMd5 = md5(password);
        accounts.add(account);
        return account;
    }

    public synchronized Account account(String accountName) {
        for (Account account : accounts) {
            if (account.accountName.equals(accountName)) {
                return account;
            }
        }
        return null;
    }

    /** Binds a WeChat user (the stand-in's auth code stands for it) to an account, as thirdBindForApp does. */
    public void bindWechat(String wechatCode, Account account) {
        wechatBindings.put(wechatCode + "/" + account.accountId, account.accountId);
    }

    /** Signs an account in, as a login does; returns its session token. */
    public synchronized String signIn(Account account) {
        String token = newToken();
        Session session = new Session();
        session.account = account;
        session.mobile = account.mobile;
        sessions.put(token, session);
        return token;
    }

    /** The crash reports the app has sent. */
    public synchronized List<JsonObject> crashReports() {
        return new ArrayList<>(crashReports);
    }

    /** The SMS code last sent to mobile (it is also printed), or null. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The text of the image captcha issued under a token or captcha id (it is drawn in the image). */
    public String captcha(String tokenOrId) {
        Session session = sessions.get(tokenOrId);
        return session == null ? null : session.captcha;
    }

    /** The newest captcha issued, for tries where the image can't be read. */
    public String lastCaptcha() {
        return lastCaptcha;
    }

    private volatile String lastCaptcha;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/gateway", "");
        Map<String, String> query = Http.query(exchange);
        String body = Http.body(exchange);
        JsonObject json = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String token = exchange.getRequestHeaders().getFirst("x-auth-token");
        Session session = token == null ? null : sessions.get(token);
        String sign = exchange.getRequestHeaders().getFirst("sign");
        synchronized (this) {
            switch (path) {
                case "/baseApi/anon/account/v2/login/getCaptchaString":
                case "/baseApi/anon/account/v2/register/phone/getCaptchaString":
                case "/baseApi/anon/account/v2/findPassword/getCaptchaString":
                    imageCaptcha(exchange, false);
                    return;
                case "/baseApi/v2/captcha/createTwo":
                    imageCaptcha(exchange, true);
                    return;
                case "/baseApi/anon/account/v2/login":
                    login(exchange, json, session, sign);
                    return;
                case "/baseApi/anon/account/v2/getAccountMobile":
                    accountMobile(exchange, json);
                    return;
                case "/baseApi/v2/sms/doSend":
                    smsLoginCode(exchange, json);
                    return;
                case "/baseApi/v2/account/login":
                    smsLogin(exchange, json);
                    return;
                case "/baseApi/v2/account/loginAccount":
                    chooseAccount(exchange, json, session);
                    return;
                case "/baseApi/account/anon/thirdLoginForApp":
                    wechatLogin(exchange, json);
                    return;
                case "/baseApi/account/thirdBindForApp":
                    wechatBind(exchange, json, session);
                    return;
                case "/baseApi/anon/account/v2/checkMobile":
                    ok(exchange, !byMobile(query.get("mobile")).isEmpty());
                    return;
                case "/baseApi/anon/account/v2/checkName":
                    ok(exchange, account(query.get("accountName")) != null);
                    return;
                case "/baseApi/anon/account/v2/register/phone/getSMSCode":
                    sendSms(exchange, query, session, false);
                    return;
                case "/baseApi/anon/account/v2/findPassword/getSMSCode":
                    sendSms(exchange, query, session, true);
                    return;
                case "/baseApi/anon/account/v2/register/phone/checkSMSCode":
                    if (checkSms(exchange, query.get("mobile"), query.get("smsCode"))) {
                        ok(exchange, !byMobile(query.get("mobile")).isEmpty());
                    }
                    return;
                case "/baseApi/anon/account/v2/register/phone":
                    register(exchange, json, sign);
                    return;
                case "/baseApi/anon/account/v2/findPassword/checkSMSCode":
                    findPasswordCheck(exchange, query, session);
                    return;
                case "/baseApi/anon/account/v2/findPassword/checkAccountName":
                    findPasswordAccount(exchange, query, session);
                    return;
                case "/baseApi/anon/account/v2/findPassword":
                    findPasswordChange(exchange, json, session, sign);
                    return;
                case "/baseApi/account/updatePasswordForce":
                    forcedChange(exchange, json, session, sign);
                    return;
                case "/baseApi/account/updateDeviceToken":
                    if (signedIn(exchange, session)) {
                        session.account.deviceToken = first(json, "deviceToken", "token", "umengToken");
                        ok(exchange, null);
                    }
                    return;
                case "/buyerAppApi/webank/getAppTicket":
                    if (signedIn(exchange, session)) {
                        ok(exchange, CfaBackend.issueTicket(BANK_APP_ID));
                    }
                    return;
                case "/buyerAppApi/webank/getForwardUrl":
                    if (signedIn(exchange, session)) {
                        ok(exchange, BANK_PAGE);
                    }
                    return;
                case "/baseApi/account/getCurrentUserDriverInfo":
                    if (signedIn(exchange, session)) {
                        ok(exchange, session.account.driverRole);
                    }
                    return;
                case "/baseApi/abnormalLog/abnormalUpload":
                    crashReports.add(json);
                    ok(exchange, null);
                    return;
                case "/baseApi/member/anon/tenantList":
                    ok(exchange, entries(TENANTS));
                    return;
                case "/baseApi/member/anon/provinceList":
                    ok(exchange, entries(PROVINCES));
                    return;
                case "/baseApi/member/anon/goodsCategoryList":
                    ok(exchange, entries(GOODS));
                    return;
                default:
                    Http.send(exchange, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // ---- captchas and SMS

    private void imageCaptcha(HttpExchange exchange, boolean dataUri) throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        String id = newToken();
        Session session = new Session();
        session.captcha = code;
        sessions.put(id, session);
        lastCaptcha = code;
        String png = Base64.getEncoder().encodeToString(CaptchaImage.png(code, random));
        if (dataUri) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("captchaId", id);
            data.put("image", "data:image/png;base64," + png);
            ok(exchange, data);
        } else {
            exchange.getResponseHeaders().set("x-auth-token", id);
            ok(exchange, png);
        }
    }

    private static boolean captchaMatches(Session session, String captcha) {
        return session != null && session.captcha != null && captcha != null && session.captcha.equals(captcha.trim());
    }

    private void sms(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[sms stand-in] to " + mobile + " (" + purpose + "): verification code " + code);
    }

    private boolean checkSms(HttpExchange exchange, String mobile, String smsCode) throws IOException {
        String sent = mobile == null ? null : smsCodes.get(mobile);
        if (sent == null || !sent.equals(smsCode)) {
            fail(exchange, "020010", "短信验证码错误", null);
            return false;
        }
        return true;
    }

    private void smsLoginCode(HttpExchange exchange, JsonObject json) throws IOException {
        String mobile = text(json, "mobile");
        if (!captchaMatches(sessions.get(text(json, "captchaId")), text(json, "captchaCode"))) {
            fail(exchange, "020002", "图片验证码错误，请刷新后重试", null);
        } else if (byMobile(mobile).isEmpty()) {
            fail(exchange, "020005", "该手机号未注册", null);
        } else {
            sms(mobile, "login");
            ok(exchange, null);
        }
    }

    private void sendSms(HttpExchange exchange, Map<String, String> query, Session session, boolean findPassword) throws IOException {
        String mobile = query.get("mobile");
        if (!captchaMatches(session, query.get("captchaCode"))) {
            fail(exchange, "020002", "图片验证码错误，请刷新后重试", null);
        } else if (findPassword && byMobile(mobile).isEmpty()) {
            fail(exchange, "020005", "该手机号未注册", null);
        } else {
            session.mobile = mobile;
            sms(mobile, findPassword ? "find password" : "register");
            ok(exchange, null);
        }
    }

    // ---- login

    private void login(HttpExchange exchange, JsonObject json, Session session, String sign) throws IOException {
        String loginName = text(json, "loginName");
        int failed = failures.getOrDefault(loginName, 0);
        if (failed >= FAILURES_BEFORE_CAPTCHA) {
            boolean match = captchaMatches(session, text(json, "captcha"));
            if (session != null) {
                session.captcha = null; // a login captcha is good for one try
            }
            if (!match) {
                fail(exchange, "020003", "请输入正确的图片验证码", null);
                return;
            }
        }
        Account account = null;
        for (Account candidate : accounts) {
            if ((loginName.equals(candidate.accountName) || loginName.equals(candidate.mobile))
                    && candidate.passwordMd5.equalsIgnoreCase(text(json, "password"))) {
                account = candidate;
            }
        }
        if (account == null) {
            failures.put(loginName, ++failed);
            if (session == null) {
                Session attempt = new Session();
                String token = newToken();
                sessions.put(token, attempt);
                exchange.getResponseHeaders().set("x-auth-token", token);
            }
            if (failed >= FAILURES_BEFORE_CAPTCHA) {
                fail(exchange, "020003", "账号或密码错误次数过多，请输入图片验证码", null);
            } else {
                fail(exchange, "020001", "账号或密码错误，还可尝试" + (FAILURES_BEFORE_CAPTCHA - failed) + "次", null);
            }
            return;
        }
        failures.remove(loginName);
        String plain = decodeSign(sign);
        if (plain != null && !strong(plain)) {
            fail(exchange, "020077", "密码强度不足，请重置密码", null);
            return;
        }
        signIn(exchange, account);
    }

    private void signIn(HttpExchange exchange, Account account) throws IOException {
        String token = signIn(account);
        exchange.getResponseHeaders().set("x-auth-token", token);
        ok(exchange, user(account, token));
    }

    private void accountMobile(HttpExchange exchange, JsonObject json) throws IOException {
        String loginName = text(json, "loginName");
        for (Account account : accounts) {
            if ((loginName.equals(account.accountName) || loginName.equals(account.mobile))
                    && account.passwordMd5.equalsIgnoreCase(text(json, "password"))) {
                ok(exchange, account.mobile);
                return;
            }
        }
        fail(exchange, "020001", "账号或密码错误", null);
    }

    private void smsLogin(HttpExchange exchange, JsonObject json) throws IOException {
        String mobile = text(json, "mobile");
        if (!checkSms(exchange, mobile, text(json, "code"))) {
            return;
        }
        smsCodes.remove(mobile);
        List<Account> found = byMobile(mobile);
        if (found.size() == 1) {
            signIn(exchange, found.get(0));
            return;
        }
        // several accounts (or none) on the phone: a token proving the phone, for loginAccount
        Session proven = new Session();
        proven.mobile = mobile;
        String token = newToken();
        sessions.put(token, proven);
        exchange.getResponseHeaders().set("x-auth-token", token);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Account account : found) {
            list.add(user(account, null));
        }
        fail(exchange, found.isEmpty() ? "020005" : "020006",
                found.isEmpty() ? "该手机号未注册" : "该手机号下有多个账号，请选择", list);
    }

    private void chooseAccount(HttpExchange exchange, JsonObject json, Session session) throws IOException {
        Account account = byId(text(json, "accountId"));
        String code = text(json, "code");
        boolean allowed = account != null
                && (session != null && account.mobile.equals(session.mobile)
                || !code.isEmpty() && account.accountId.equals(wechatLoginCodes.remove(code + "/" + account.accountId)));
        if (allowed) {
            signIn(exchange, account);
        } else {
            fail(exchange, "020008", "无权登录该账号", null);
        }
    }

    // ---- WeChat (the WeChat service is a stand-in: its auth code stands for the WeChat user)

    private void wechatLogin(HttpExchange exchange, JsonObject json) throws IOException {
        String openId = text(json, "thirdCode");
        List<Account> bound = new ArrayList<>();
        for (Account account : accounts) {
            if (account.accountId.equals(wechatBindings.get(openId + "/" + account.accountId))) {
                bound.add(account);
            }
        }
        if (bound.isEmpty()) {
            fail(exchange, "020009", "该微信未绑定账号，请先用账号登录后绑定", null);
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        String refresh = newToken();
        data.put("refreshToken", refresh);
        if (bound.size() == 1) {
            String token = newToken();
            Session session = new Session();
            session.account = bound.get(0);
            sessions.put(token, session);
            data.put("type", "1");
            data.put("loginInfo", user(bound.get(0), token));
        } else {
            String code = newToken();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Account account : bound) {
                wechatLoginCodes.put(code + "/" + account.accountId, account.accountId);
                list.add(user(account, null));
            }
            data.put("type", "2");
            data.put("accounts", list);
            data.put("code", code);
        }
        ok(exchange, data);
    }

    private void wechatBind(HttpExchange exchange, JsonObject json, Session session) throws IOException {
        if (signedIn(exchange, session)) {
            String openId = first(json, "thirdCode", "code");
            wechatBindings.put(openId + "/" + session.account.accountId, session.account.accountId);
            ok(exchange, null);
        }
    }

    // ---- registration

    private void register(HttpExchange exchange, JsonObject json, String sign) throws IOException {
        String mobile = text(json, "mobile");
        String name = text(json, "accountName");
        if (!checkSms(exchange, mobile, text(json, "smsCode"))) {
            return;
        }
        if (!byMobile(mobile).isEmpty()) {
            fail(exchange, "020004", "该手机号已注册", null);
        } else if (name.isEmpty() || account(name) != null) {
            fail(exchange, "020011", "用户名已存在", null);
        } else if (decodeSign(sign) != null && !strong(decodeSign(sign))) {
            fail(exchange, "020077", "密码强度不足", null);
        } else {
            smsCodes.remove(mobile);
            Account account = addAccount(name, mobile, "");
            account.passwordMd5 = text(json, "password");
            for (String key : new String[]{"goodsCategoryStr", "tenantStr", "provinceStr"}) {
                account.registration.put(key, text(json, key));
            }
            ok(exchange, null);
        }
    }

    // ---- passwords

    private void findPasswordCheck(HttpExchange exchange, Map<String, String> query, Session session) throws IOException {
        String mobile = query.get("mobile");
        if (session == null || session.mobile == null || !session.mobile.equals(mobile)) {
            fail(exchange, "020012", "请先获取短信验证码", null);
        } else if (checkSms(exchange, mobile, query.get("smsCode"))) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("needAccountName", byMobile(mobile).size() > 1);
            ok(exchange, data);
        }
    }

    private void findPasswordAccount(HttpExchange exchange, Map<String, String> query, Session session) throws IOException {
        if (session == null || session.mobile == null) {
            fail(exchange, "020012", "请先获取短信验证码", null);
        } else if (checkSms(exchange, session.mobile, query.get("smsCode"))) {
            Account account = account(query.get("accountName"));
            ok(exchange, account != null && account.mobile.equals(session.mobile));
        }
    }

    private void findPasswordChange(HttpExchange exchange, JsonObject json, Session session, String sign) throws IOException {
        if (session == null || session.mobile == null) {
            fail(exchange, "020012", "请先获取短信验证码", null);
            return;
        }
        if (!checkSms(exchange, session.mobile, text(json, "smsCode"))) {
            return;
        }
        List<Account> found = byMobile(session.mobile);
        Account account = found.size() == 1 ? found.get(0) : null;
        String name = text(json, "accountName");
        if (!name.isEmpty()) {
            account = account(name);
            account = account != null && account.mobile.equals(session.mobile) ? account : null;
        }
        if (account == null) {
            fail(exchange, "020013", found.size() > 1 ? "请输入账号名" : "账号不存在", null);
        } else if (decodeSign(sign) != null && !strong(decodeSign(sign))) {
            fail(exchange, "020077", "密码强度不足", null);
        } else {
            smsCodes.remove(session.mobile);
            account.passwordMd5 = text(json, "newPassword");
            failures.remove(account.accountName);
            failures.remove(account.mobile);
            ok(exchange, null);
        }
    }

    private void forcedChange(HttpExchange exchange, JsonObject json, Session session, String sign) throws IOException {
        if (!signedIn(exchange, session)) {
            return;
        }
        if (decodeSign(sign) != null && !strong(decodeSign(sign))) {
            fail(exchange, "020077", "密码强度不足", null);
        } else {
            session.account.passwordMd5 = text(json, "password");
            session.account.needUpdatePassword = false;
            ok(exchange, null);
        }
    }

    /**
     * The sign header carries the password's characters in shuffled order (base64): enough to
     * check the strength rule, not to learn the password. Null when absent or unreadable.
     */
    private static String decodeSign(String sign) {
        try {
            return sign == null ? null : new String(Base64.getDecoder().decode(sign), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** At least 8 characters with at least three of: upper case, lower case, digits, symbols. */
    static boolean strong(String password) {
        int upper = 0, lower = 0, digit = 0, other = 0;
        for (char c : password.toCharArray()) {
            if (Character.isUpperCase(c)) {
                upper = 1;
            } else if (Character.isLowerCase(c)) {
                lower = 1;
            } else if (Character.isDigit(c)) {
                digit = 1;
            } else {
                other = 1;
            }
        }
        return password.length() >= 8 && upper + lower + digit + other >= 3;
    }

    // ---- helpers

    private boolean signedIn(HttpExchange exchange, Session session) throws IOException {
        if (session == null || session.account == null) {
            fail(exchange, "010001", "登录已失效，请重新登录", null);
            return false;
        }
        return true;
    }

    private List<Account> byMobile(String mobile) {
        List<Account> found = new ArrayList<>();
        for (Account account : accounts) {
            if (account.mobile.equals(mobile)) {
                found.add(account);
            }
        }
        return found;
    }

    private Account byId(String accountId) {
        for (Account account : accounts) {
            if (account.accountId.equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> entries(String[] values) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("key", String.valueOf(i + 1));
            entry.put("value", values[i]);
            list.add(entry);
        }
        return list;
    }

    private static Map<String, Object> user(Account account, String token) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("accountId", account.accountId);
        user.put("accountName", account.accountName);
        user.put("memberName", account.accountName);
        user.put("mobile", account.mobile);
        user.put("sessionId", token);
        user.put("authTokenTime", token == null ? null : System.currentTimeMillis() + 2 * 3600 * 1000L);
        user.put("needUpdatePassword", account.needUpdatePassword);
        user.put("needPhotosBtn", "false");
        user.put("buyerFlg", account.buyer ? 1 : 0);
        user.put("sellerFlg", account.seller ? 1 : 0);
        user.put("carrierFlg", account.carrier ? 1 : 0);
        return user;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static String first(JsonObject json, String... keys) {
        for (String key : keys) {
            if (!text(json, key).isEmpty()) {
                return text(json, key);
            }
        }
        return "";
    }

    private void ok(HttpExchange exchange, Object data) throws IOException {
        answer(exchange, true, "000000", "成功", data);
    }

    private void fail(HttpExchange exchange, String code, String description, Object data) throws IOException {
        answer(exchange, false, code, description, data);
    }

    private void answer(HttpExchange exchange, boolean success, String code, String description, Object data) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("success", success);
        envelope.put("code", code);
        envelope.put("description", description);
        envelope.put("data", data);
        Http.json(exchange, gson.toJson(envelope));
    }

    /** Draws a captcha's digits (a 3x5 bitmap font, scaled, jittered, with noise) into a grey PNG. */
    static final class CaptchaImage {
        private static final int[] FONT = {
                0b111101101101111, 0b010110010010111, 0b111001111100111, 0b111001111001111, 0b101101111001001,
                0b111100111001111, 0b111100111101111, 0b111001010010010, 0b111101111101111, 0b111101111001111};
        private static final int SCALE = 6;
        private static final int MARGIN = 8;

        static byte[] png(String code, SecureRandom random) {
            int width = 2 * MARGIN + code.length() * 4 * SCALE - SCALE;
            int height = 2 * MARGIN + 5 * SCALE;
            byte[][] pixels = new byte[height][width];
            for (byte[] row : pixels) {
                java.util.Arrays.fill(row, (byte) 0xF0);
            }
            for (int i = 0; i < code.length(); i++) {
                int glyph = FONT[code.charAt(i) - '0'];
                int left = MARGIN + i * 4 * SCALE;
                int top = MARGIN + random.nextInt(7) - 3;
                for (int y = 0; y < 5 * SCALE; y++) {
                    for (int x = 0; x < 3 * SCALE; x++) {
                        if ((glyph >> (14 - (y / SCALE) * 3 - x / SCALE) & 1) == 1) {
                            pixels[top + y][left + x] = (byte) 0x30;
                        }
                    }
                }
            }
            for (int n = 0; n < width * height / 12; n++) {
                pixels[random.nextInt(height)][random.nextInt(width)] = (byte) (0x60 + random.nextInt(0x80));
            }
            try {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
                    for (byte[] row : pixels) {
                        deflate.write(0); // filter: none
                        deflate.write(row);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
                java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height);
                header.put((byte) 8).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0); // 8-bit grey
                chunk(png, "IHDR", header.array());
                chunk(png, "IDAT", raw.toByteArray());
                chunk(png, "IEND", new byte[0]);
                return png.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
            byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
            out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
            out.write(typeBytes);
            out.write(data);
            CRC32 crc = new CRC32();
            crc.update(typeBytes);
            crc.update(data);
            out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
        }
    }
}
