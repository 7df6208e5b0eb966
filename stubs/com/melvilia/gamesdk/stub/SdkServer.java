/*
 * Stand-in for the SDK's game server, used by tests and the example on loopback (127.0.0.1).
 * A game's server is not rebuilt: this answers each path of ApiUrls that the SDK calls (and
 * games/access_token) with the JSON its callers read, computed from the request and a little
 * state kept in memory. Tests point ApiUrls.baseUrl at baseUrl().
 * It also stands in, over HTTPS on 127.0.0.1:443, for the hosts the code names (the tests' hosts
 * file points them here): WeChat's sign-in API (sns/...) and the reward host (advert/notify).
 * Its key is the build's PKCS12 store named by javax.net.ssl.keyStore.
 */
package com.melvilia.gamesdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request, on either listener, goes through handle. readParams first merges query, form or
 * JSON body fields and the nested "params" object into one map. Then, under the instance lock,
 * handle logs the request and lets a test-set status or redirect win over the path; html/ paths
 * get a small page, and answer picks the JSON reply by path, with null giving 404. Accounts,
 * tokens, codes, orders, coupons and WeChat state live in fields shared by both listeners, so
 * every test reader and setter is synchronized. start needs the key store properties set; without
 * them it stops the HTTP listener and throws.
 */
public class SdkServer {

    /**
     * One request as it arrived: the fields of "params" (post/get), of a JSON body (postJson)
     * and plain query/form fields all land in params.
     */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String headInfo;

        Request(String method, String path, Map<String, String> params, String headInfo) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headInfo = headInfo;
        }

        /**
         * The signed header map that headInfo carries as a JSON string under "content".
         */
        public JSONObject headContent() {
            try {
                return new JSONObject(new JSONObject(headInfo).getString("content"));
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    private static class Account {
        String userId;
        String username;
        String password;
        String mobile = "";
        String openid = "";
        String nickname = "";
        String avatar = "";
        int sex;
        int certif;
        int age;
    }

    private static class Order {
        String orderNum;
        long amount;
        int payStatus;
    }

    private final HttpServer server;
    private HttpsServer httpsServer;
    private final List<Request> requests = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Integer> statuses = new HashMap<>();
    private final Map<String, String> redirects = new HashMap<>();
    private JSONArray coupons = new JSONArray();
    private final Random random = new Random();
    private int nextId = 10001;
    private String heartCode = "0";
    private String heartMsg = "";
    private int themeType;
    private String verifyCode;
    private String verifyMsg;
    private double platformCoins;
    private double specialCoins;
    private int[] statistics = new int[5];
    private String serviceNum = "800100200";
    private final Set<String> wxCodes = new HashSet<>();
    private final Map<String, String> wxTokens = new HashMap<>();
    private final Map<String, String> wxRefreshTokens = new HashMap<>();
    private final Set<String> wxExpired = new HashSet<>();
    private boolean expireNextWxToken;

    private SdkServer(HttpServer server) {
        this.server = server;
    }

    public static SdkServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final SdkServer sdkServer = new SdkServer(httpServer);
        httpServer.createContext("/", exchange -> sdkServer.handle(exchange));
        httpServer.start();
        try {
            char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            sdkServer.httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            sdkServer.httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
            sdkServer.httpsServer.createContext("/", exchange -> sdkServer.handle(exchange));
            sdkServer.httpsServer.start();
        } catch (Exception e) {
            httpServer.stop(0);
            throw new IOException("HTTPS stand-in on 127.0.0.1:443", e);
        }
        return sdkServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        httpsServer.stop(0);
    }

    // ---------- what tests read ----------

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * The last request to path (e.g. "member/login"), or null.
     */
    public synchronized Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /**
     * The SMS code member/sendcode last issued for mobile, or null.
     */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    // ---------- what tests set ----------

    /**
     * games/play_heart answers this code and message ("0" is success, the start value).
     */
    public synchronized void setHeartAnswer(String code, String msg) {
        heartCode = code;
        heartMsg = msg;
    }

    /**
     * The pay skin (theme_type) that login answers give from now on (0, the start value, or 1).
     */
    public synchronized void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    /**
     * order/real_verify refuses users who are not adult with this code and message; a null code
     * lets them pass again.
     */
    public synchronized void setRealVerifyRefusal(String code, String msg) {
        verifyCode = code;
        verifyMsg = msg;
    }

    /**
     * Balances in yuan, as member/pay_type answers them; coin orders spend them.
     */
    public synchronized void setCoins(double platform, double special) {
        platformCoins = platform;
        specialCoins = special;
    }

    /**
     * Adds a coupon worth money yuan, usable on orders of at least minAmount cents.
     */
    public synchronized void addCoupon(String id, String name, double money, long minAmount) {
        JSONObject coupon = new JSONObject();
        try {
            coupon.put("id", id);
            coupon.put("name", name);
            coupon.put("money", money);
            coupon.put("min_amount", minAmount);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        coupons.put(coupon);
    }

    /**
     * The five counts member/get_statistic_nums answers.
     */
    public synchronized void setStatistics(int gifts, int contents, int notices, int messages, int zones) {
        statistics = new int[]{gifts, contents, notices, messages, zones};
    }

    /**
     * Marks an order paid, as a pay channel's notice would; order/paystate then answers success.
     */
    public synchronized void setPaid(String orderNum) {
        Order order = orders.get(orderNum);
        if (order != null) {
            order.payStatus = 1;
        }
    }

    /**
     * The access token of the next WeChat code exchange is issued already expired, as one kept
     * past its expires_in; its refresh token stays good.
     */
    public synchronized void expireNextWxToken() {
        expireNextWxToken = true;
    }

    /**
     * path answers this HTTP status with an empty body.
     */
    public synchronized void setStatus(String path, int status) {
        statuses.put(path, status);
    }

    /**
     * path answers 302 with a Location of toPath on this server.
     */
    public synchronized void setRedirect(String path, String toPath) {
        redirects.put(path, toPath);
    }

    // ---------- HTTP ----------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = readParams(exchange);
            String headInfo = exchange.getRequestHeaders().getFirst("headInfo");
            synchronized (this) {
                Request request = new Request(exchange.getRequestMethod(), path, params, headInfo);
                requests.add(request);
                if (statuses.containsKey(path)) {
                    send(exchange, statuses.get(path), "text/plain", "");
                } else if (redirects.containsKey(path)) {
                    exchange.getResponseHeaders().set("Location", baseUrl() + redirects.get(path));
                    send(exchange, 302, "text/plain", "");
                } else if (path.startsWith("html/")) {
                    send(exchange, 200, "text/html; charset=utf-8", "<html><body>" + path + "</body></html>");
                } else {
                    JSONObject answer = answer(request);
                    if (answer == null) {
                        send(exchange, 404, "text/plain", "");
                    } else {
                        send(exchange, 200, "application/json; charset=utf-8", answer.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Query and form fields, a JSON body's fields, and the fields of the JSON object string
     * under "params" (which replaces that field).
     */
    private static Map<String, String> readParams(HttpExchange exchange) throws Exception {
        Map<String, String> params = new HashMap<>();
        putForm(params, exchange.getRequestURI().getRawQuery());
        String body = readBody(exchange.getRequestBody()).trim();
        if (body.startsWith("{")) {
            putJson(params, new JSONObject(body));
        } else {
            putForm(params, body);
        }
        String inner = params.remove("params");
        if (inner != null) {
            putJson(params, new JSONObject(inner));
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void putForm(Map<String, String> params, String form) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void putJson(Map<String, String> params, JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, json.optString(key));
        }
    }

    // ---------- answers ----------

    private JSONObject answer(Request r) throws Exception {
        Map<String, String> p = r.params;
        switch (r.path) {
            case "member/reg":
                return register(p.get("username"), p.get("passwd"));
            case "member/wxreg":
                return wxRegister(p);
            case "member/login":
                return login(p);
            case "member/sendcode":
                return sendCode(p.get("mobile"));
            case "member/retriepasswd":
                return retrievePassword(p);
            case "member/certif":
                return certify(user(r), p.get("name"), p.get("authCode"));
            case "member/info":
                return info(p.get("access_token"));
            case "member/is_wx_bind":
                return isWxBind(user(r));
            case "member/wx_bind":
                return wxBind(user(r), p);
            case "games/access_token":
            case "sns/oauth2/access_token":
                return accessToken(p.get("appid"), p.get("code"));
            case "sns/auth":
                return checkWxToken(p.get("access_token"), value(p.get("openid")));
            case "sns/oauth2/refresh_token":
                return refreshToken(p.get("refresh_token"));
            case "sns/userinfo":
                return wxUserInfo(p.get("access_token"), p.get("openid"));
            case "games/play_heart":
                return reply(heartCode, heartMsg, null);
            case "order/real_verify":
                return realVerify(user(r));
            case "order/place":
                return placeOrder(p);
            case "order/paystate":
                return payState(p.get("order_num"));
            case "member/pay_type":
                return ok("", coins());
            case "member/pay_coupons":
                return reply("0", "", null).put("data", usableCoupons(p.get("amount")));
            case "member/pay_coupon_optimal":
                return optimalCoupon(p.get("amount"));
            case "member/get_statistic_nums":
                return ok("", statistics());
            case "sys/globalconf":
                return ok("", new JSONObject().put("customerServiceNum", serviceNum));
            case "member/equip":
            case "member/login_log":
            case "member/gamehandle":
            case "logapp/putlog":
            case "advert/notify":
                return ok("", new JSONObject());
            default:
                return null;
        }
    }

    private JSONObject register(String username, String password) throws Exception {
        if (isEmpty(username) || isEmpty(password)) {
            return reply("1001", "账号和密码不能为空", null);
        }
        if (byName(username) != null) {
            return reply("1002", "账号已存在", null);
        }
        Account account = new Account();
        account.userId = String.valueOf(nextId++);
        account.username = username;
        account.password = password;
        accounts.add(account);
        return loginAnswer(account, "注册成功");
    }

    /**
     * A WeChat account is found by its openid, made on its first call.
     */
    private JSONObject wxRegister(Map<String, String> p) throws Exception {
        String openid = p.get("openid");
        if (isEmpty(openid)) {
            return reply("1001", "openid不能为空", null);
        }
        Account account = byOpenid(openid);
        if (account == null) {
            account = newAccount("wx" + nextId);
            account.openid = openid;
        }
        account.nickname = value(p.get("nickname"));
        account.avatar = value(p.get("avatar"));
        account.sex = toInt(p.get("sex"));
        return loginAnswer(account, "登录成功");
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        String action = value(p.get("action"));
        if ("account".equals(action)) {
            Account account = byName(p.get("username"));
            if (account == null) {
                return reply("1003", "账号不存在", null);
            }
            if (!account.password.equals(p.get("passwd"))) {
                return reply("1004", "密码错误", null);
            }
            return loginAnswer(account, "登录成功");
        }
        if ("mobile".equals(action) || "mob".equals(action)) {
            String mobile = p.get("mobile");
            if (isEmpty(mobile)) {
                return reply("1001", "手机号不能为空", null);
            }
            if ("mobile".equals(action) && !takeCode(mobile, p.get("verifyCode"))) {
                return reply("1005", "验证码错误", null);
            }
            Account account = byMobile(mobile);
            if (account == null) {
                account = newAccount(mobile);
                account.mobile = mobile;
            }
            return loginAnswer(account, "登录成功");
        }
        return reply("1006", "不支持的登录方式", null);
    }

    private JSONObject sendCode(String mobile) throws Exception {
        if (isEmpty(mobile)) {
            return reply("1001", "手机号不能为空", null);
        }
        codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok("验证码已发送", new JSONObject());
    }

    private JSONObject retrievePassword(Map<String, String> p) throws Exception {
        String mobile = p.get("mobile");
        if (!takeCode(mobile, p.get("verifyCode"))) {
            return reply("1005", "验证码错误", null);
        }
        Account account = byMobile(mobile);
        if (account == null) {
            return reply("1003", "该手机号未注册", null);
        }
        if (isEmpty(p.get("passwd"))) {
            return reply("1001", "密码不能为空", null);
        }
        account.password = p.get("passwd");
        return ok("密码修改成功", new JSONObject().put("username", account.username).put("mobile", mobile));
    }

    /**
     * An 18-digit ID number's digits 7 to 14 are the birth date (yyyyMMdd); the age is counted
     * from it to today.
     */
    private JSONObject certify(Account account, String name, String idNumber) throws Exception {
        if (account == null) {
            return reply("1007", "请先登录", null);
        }
        if (isEmpty(name) || idNumber == null || !idNumber.matches("\\d{17}[\\dXx]")) {
            return reply("1008", "姓名或身份证号错误", null);
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(idNumber.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
        } catch (Exception e) {
            return reply("1008", "姓名或身份证号错误", null);
        }
        account.certif = 1;
        account.age = Period.between(birth, LocalDate.now()).getYears();
        return ok("实名认证成功", new JSONObject().put("real", 1).put("certif", 1).put("age", account.age));
    }

    private JSONObject info(String token) throws Exception {
        Account account = tokens.get(value(token));
        if (account == null) {
            return reply("1009", "登录已失效，请重新登录", null);
        }
        return loginAnswer(account, "登录成功");
    }

    private JSONObject isWxBind(Account account) throws Exception {
        if (account == null) {
            return reply("1007", "请先登录", null);
        }
        boolean bound = !account.openid.isEmpty();
        return ok("", new JSONObject().put("is_bind", bound ? 1 : 0).put("openid", account.openid));
    }

    private JSONObject wxBind(Account account, Map<String, String> p) throws Exception {
        if (account == null) {
            return reply("1007", "请先登录", null);
        }
        String openid = p.get("openid");
        if (isEmpty(openid)) {
            return reply("1001", "openid不能为空", null);
        }
        Account owner = byOpenid(openid);
        if (owner != null && owner != account) {
            return reply("1010", "该微信已绑定其他账号", null);
        }
        account.openid = openid;
        account.nickname = value(p.get("nickname"));
        account.avatar = value(p.get("avatar"));
        return ok("绑定成功", new JSONObject().put("openid", openid).put("nickname", account.nickname));
    }

    /**
     * WeChat's code exchange (games/access_token makes it here too, as a game's server does): a
     * code is good once, for the one WeChat user of this device, whose openid the app id gives.
     */
    private JSONObject accessToken(String appid, String code) throws Exception {
        // A code is refused only when it is empty or already used, so any unseen string passes.
        // The secret and grant_type are never read. WeChat, unlike this stub, accepts only codes
        // it issued and refuses a wrong secret.
        if (isEmpty(code) || !wxCodes.add(code)) {
            return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
        }
        String openid = "o" + UUID.nameUUIDFromBytes(value(appid).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        wxRefreshTokens.put(refreshToken, openid);
        JSONObject answer = wxToken(openid, refreshToken);
        if (expireNextWxToken) {
            expireNextWxToken = false;
            wxExpired.add(answer.getString("access_token"));
        }
        return answer;
    }

    private JSONObject refreshToken(String refreshToken) throws Exception {
        String openid = wxRefreshTokens.get(value(refreshToken));
        if (openid == null) {
            return new JSONObject().put("errcode", 40030).put("errmsg", "invalid refresh_token");
        }
        // Refresh tokens never lapse in this stub, unlike WeChat's, which last a limited time. A
        // refresh returns a new access token with the same refresh token, and earlier access
        // tokens keep their state.
        return wxToken(openid, refreshToken);
    }

    private JSONObject wxToken(String openid, String refreshToken) throws Exception {
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        wxTokens.put(accessToken, openid);
        // expires_in is only reported here: no access token lapses with time, only one marked
        // through expireNextWxToken. WeChat's access token stops working that many seconds after
        // it is issued.
        return new JSONObject()
                .put("errcode", 0)
                .put("access_token", accessToken)
                .put("expires_in", 7200)
                .put("refresh_token", refreshToken)
                .put("openid", openid)
                .put("scope", "snsapi_userinfo");
    }

    /**
     * errcode 0 for an access token issued here, unexpired and (when openid is given) of that
     * openid; else WeChat's errcode for it.
     */
    private JSONObject checkWxToken(String accessToken, String openid) throws Exception {
        String owner = wxTokens.get(value(accessToken));
        if (owner == null || (openid != null && !owner.equals(openid))) {
            return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
        }
        // Expiry is decided only by the wxExpired set filled in accessToken, never by the time
        // since issue.
        if (wxExpired.contains(accessToken)) {
            return new JSONObject().put("errcode", 42001).put("errmsg", "access_token expired");
        }
        return new JSONObject().put("errcode", 0).put("errmsg", "ok");
    }

    private JSONObject wxUserInfo(String accessToken, String openid) throws Exception {
        JSONObject error = checkWxToken(accessToken, value(openid));
        if (error.getInt("errcode") != 0) {
            return error;
        }
        // The profile is fixed or built from the openid, not a real WeChat profile. The nickname
        // takes the openid's last four characters, and the unionid swaps the openid's leading
        // character for "u". Any lang argument is ignored, while WeChat uses it to pick the
        // language of the answer.
        return new JSONObject()
                .put("openid", openid)
                .put("nickname", "微信用户" + openid.substring(openid.length() - 4))
                .put("sex", 1)
                .put("language", "zh_CN")
                .put("city", "")
                .put("province", "")
                .put("country", "CN")
                .put("headimgurl", "")
                .put("unionid", "u" + openid.substring(1));
    }

    private JSONObject realVerify(Account account) throws Exception {
        boolean adult = account != null && account.certif == 1 && account.age >= 18;
        if (adult || verifyCode == null) {
            return ok("", new JSONObject());
        }
        return reply(verifyCode, verifyMsg, null);
    }

    // ---------- pay ----------

    private JSONObject placeOrder(Map<String, String> p) throws Exception {
        long amount = toLong(p.get("amount"));
        if (amount <= 0) {
            return reply("2001", "订单金额错误", null);
        }
        List<JSONObject> used = coupons(p.get("coupon_ids"), amount);
        double discount = 0;
        for (JSONObject coupon : used) {
            discount += coupon.optDouble("money");
        }
        long payable = Math.max(0, amount - Math.round(discount * 100));
        Order order = new Order();
        order.orderNum = "SDK" + (System.currentTimeMillis() / 1000) + (nextId++);
        order.amount = payable;
        String payType = value(p.get("pay_type"));
        if ("platform".equals(payType) || "special".equals(payType)) {
            boolean platform = "platform".equals(payType);
            double balance = platform ? platformCoins : specialCoins;
            if (balance * 100 < payable) {
                return reply("2002", "余额不足", null);
            }
            if (platform) {
                platformCoins = balance - payable / 100.0;
            } else {
                specialCoins = balance - payable / 100.0;
            }
            order.payStatus = 1;
        }
        for (JSONObject coupon : used) {
            removeCoupon(coupon);
        }
        orders.put(order.orderNum, order);
        String payString = "weixin".equals(payType)
                ? baseUrl() + "html/pay/?orderNum=" + order.orderNum
                : "out_trade_no=" + order.orderNum + "&total_amount=" + (payable / 100.0) + "&subject=" + value(p.get("product_intro"));
        JSONObject data = new JSONObject()
                .put("orderNum", order.orderNum)
                .put("amount", payable)
                .put("payStatus", order.payStatus)
                .put("payString", payString);
        return ok(order.payStatus == 1 ? "支付成功" : "下单成功", data);
    }

    private JSONObject payState(String orderNum) throws Exception {
        Order order = orders.get(value(orderNum));
        if (order == null) {
            return reply("2003", "订单不存在", null);
        }
        JSONObject data = new JSONObject().put("orderNum", order.orderNum).put("amount", order.amount)
                .put("payStatus", order.payStatus);
        if (order.payStatus != 1) {
            return reply("2004", "订单未支付", data);
        }
        return ok("支付成功", data);
    }

    private JSONObject coins() throws Exception {
        return new JSONObject().put("platform_coins", platformCoins).put("special_coins", specialCoins);
    }

    private JSONArray usableCoupons(String amount) {
        long cents = toLong(amount);
        JSONArray usable = new JSONArray();
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject coupon = coupons.optJSONObject(i);
            if (coupon.optLong("min_amount") <= cents) {
                usable.put(coupon);
            }
        }
        return usable;
    }

    /**
     * The one usable coupon worth most, with the coin balances.
     */
    private JSONObject optimalCoupon(String amount) throws Exception {
        JSONArray usable = usableCoupons(amount);
        JSONObject best = null;
        for (int i = 0; i < usable.length(); i++) {
            JSONObject coupon = usable.optJSONObject(i);
            if (best == null || coupon.optDouble("money") > best.optDouble("money")) {
                best = coupon;
            }
        }
        JSONArray ids = new JSONArray();
        if (best != null) {
            ids.put(best.optString("id"));
        }
        return ok("", coins().put("discount", best == null ? 0 : best.optDouble("money")).put("coupon_ids", ids));
    }

    /**
     * The coupons named in ids (joined by ",") that are usable at amount.
     */
    private List<JSONObject> coupons(String ids, long amount) {
        List<String> wanted = new ArrayList<>();
        for (String id : value(ids).split(",")) {
            wanted.add(id.trim());
        }
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject coupon = coupons.optJSONObject(i);
            if (wanted.contains(coupon.optString("id")) && coupon.optLong("min_amount") <= amount) {
                found.add(coupon);
            }
        }
        return found;
    }

    private void removeCoupon(JSONObject coupon) {
        JSONArray left = new JSONArray();
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.optJSONObject(i) != coupon) {
                left.put(coupons.optJSONObject(i));
            }
        }
        coupons = left;
    }

    private JSONObject statistics() throws Exception {
        return new JSONObject()
                .put("gift_pack_nums", statistics[0])
                .put("content_nums", statistics[1])
                .put("notice_nums", statistics[2])
                .put("message_nums", statistics[3])
                .put("game_zone_nums", statistics[4]);
    }

    // ---------- accounts ----------

    private Account newAccount(String username) {
        Account account = new Account();
        account.userId = String.valueOf(nextId++);
        account.username = username;
        account.password = "";
        accounts.add(account);
        return account;
    }

    /**
     * A new token for each login; earlier ones keep working.
     */
    private JSONObject loginAnswer(Account account, String message) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        JSONObject data = new JSONObject()
                .put("userId", account.userId)
                .put("username", account.username)
                .put("mobile", account.mobile)
                .put("certif", account.certif)
                .put("age", account.age)
                .put("access_token", token)
                .put("game_id", "1")
                .put("box_url", baseUrl() + "html/box/")
                .put("avatar", account.avatar)
                .put("nickname", account.nickname)
                .put("sex", account.sex)
                .put("openid", account.openid)
                .put("float_ball", 1)
                .put("float_style", 0)
                .put("theme_type", themeType);
        return ok(message, data);
    }

    /**
     * The requesting user: by the access_token HttpClient adds, else by the userKey the caller
     * or the headInfo header names.
     */
    private Account user(Request r) {
        Account account = tokens.get(value(r.params.get("access_token")));
        if (account != null) {
            return account;
        }
        String userKey = r.params.get("userKey");
        if (isEmpty(userKey)) {
            userKey = r.headContent().optString("userKey");
        }
        for (Account a : accounts) {
            if (a.userId.equals(userKey)) {
                return a;
            }
        }
        return null;
    }

    private Account byName(String username) {
        for (Account a : accounts) {
            if (a.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts) {
            if (!isEmpty(mobile) && a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    private Account byOpenid(String openid) {
        for (Account a : accounts) {
            if (!isEmpty(openid) && a.openid.equals(openid)) {
                return a;
            }
        }
        return null;
    }

    /**
     * A code is good once.
     */
    private boolean takeCode(String mobile, String code) {
        if (isEmpty(mobile) || isEmpty(code) || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    // ---------- JSON ----------

    private static JSONObject ok(String message, JSONObject data) throws Exception {
        return reply("0", message, data);
    }

    private static JSONObject reply(String code, String message, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("message", message);
        if (data != null) {
            json.put("data", data);
        }
        return json;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
