// Stand-in for the shop platform's server: answers the app's requests (com.rennevel.sdk.moduels, the version check, the logo upload, the pictures) on 127.0.0.1 from the state in Store.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer implements HttpHandler {
    static final String DEFAULT_DATA = "stubs/backend/data.json";
    static final String API = "/api/lbrest/";
    /** debugSvr is the same server under this prefix. */
    static final String DEBUG = "/debug";
    static final int PAGE = 20;
    static final String QUIT = "您的帐号已在另一台设备登录，您已被强制下线！";
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(Store.ZONE);

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store;
    private final String maintenance;
    private final Gson gson = new Gson();
    /** token -> {shop id, device id}; current: shop id -> its one valid token. */
    private final Map<String, String[]> sessions = new HashMap<>();
    private final Map<String, String> current = new HashMap<>();
    private int seq;

    /** Options: --port N (8091), --data PATH (stubs/backend/data.json), --maintenance MESSAGE. */
    public static void main(String[] args) throws IOException {
        int port = 8091;
        String data = DEFAULT_DATA;
        String maintenance = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = args[i + 1];
            } else if (args[i].equals("--maintenance")) {
                maintenance = args[i + 1];
            }
        }
        BackendServer server = start(port, maintenance, data);
        System.out.println("backend stand-in on http://127.0.0.1:" + server.getPort() + API
                + (maintenance == null ? "" : " (maintenance: " + maintenance + ")"));
    }

    /** Starts on port (0: any free one) with the state of stubs/backend/data.json; a message puts it into maintenance. */
    public static BackendServer start(int port, String maintenanceMessage) throws IOException {
        return start(port, maintenanceMessage, DEFAULT_DATA);
    }

    public static BackendServer start(int port, String maintenanceMessage, String dataPath) throws IOException {
        return new BackendServer(port, maintenanceMessage, Store.load(dataPath));
    }

    private BackendServer(int port, String maintenance, Store store) throws IOException {
        this.store = store;
        this.maintenance = maintenance;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public Store getStore() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A refused request: answered with HTTP 200 and this retcode and message. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its parameters (query, form or multipart fields), the uploaded file and the reply headers. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, String> out = new LinkedHashMap<>();
        HttpExchange ex;
        Store.Shop session;
        byte[] file;

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        String h(String key) {
            String v = ex.getRequestHeaders().getFirst(key);
            return v == null ? "" : v.trim();
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        Req r = new Req();
        r.ex = ex;
        Object res;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(DEBUG + "/")) {
                path = path.substring(DEBUG.length());
            }
            synchronized (store) {
                parse(r);
                res = path.startsWith("/pic/") ? picture(path.substring(5).split("/"))
                        : path.startsWith(API) ? api(ex.getRequestMethod() + " " + path.substring(API.length()), r) : null;
            }
            if (res == null) {
                status = 404;
                res = err(-1, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            res = err(-1, String.valueOf(e));
        }
        byte[] body;
        if (res instanceof byte[]) {
            body = (byte[]) res;
            type = body.length > 1 && body[0] == (byte) 0xFF && body[1] == (byte) 0xD8 ? "image/jpeg" : "image/png";
        } else {
            body = gson.toJson(res).getBytes(StandardCharsets.UTF_8);
        }
        for (Map.Entry<String, String> h : r.out.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Object api(String route, Req r) throws Exception {
        try {
            if (route.substring(route.indexOf(' ') + 1).startsWith("vld/")) {
                authorize(r);
            }
            switch (route) {
                case "GET unvld/system/version": return version();
                case "POST unvld/shop/login": return login(r, false);
                case "POST unvld/shop/autologin": return login(r, true);
                case "GET vld/shop/vehicleStatusInfo": return vehicleStatusInfo(r);
                case "GET vld/shop/pay/getCharging": return charging(r);
                case "PUT vld/shop/batchUseShopPrivs": return batchUse(r);
                case "PUT vld/shop/useShopPrivsForDayDicount": return dayDiscount(r);
                case "GET vld/shop/getPrivilegerecord": return privilegeRecords(r);
                case "GET vld/shop/getShopPrivs": return shopPrivs(r);
                case "POST unvld/createPrivilegeQR": return createQr(r);
                case "POST vld/shop/opinion": return opinion(r);
                case "PUT vld/shop/updateShopInfo": return updateShop(r);
                case "GET vld/shop/getShopxfInfo": return renewShops(r);
                case "GET vld/shop/getShopXfHis": return renewRecords(r);
                case "DELETE vld/shop/deletePmessageByIds": return deleteMessages(r);
                case "GET vld/shop/getPmessageByTypecode": return messagesOfType(r);
                case "GET vld/shop/getPmessageEnter": return messageTypes(r);
                case "GET vld/shop/getPmessageHaveNew": return newCount(r);
                case "GET vld/shop/shop_baseinfo": return baseInfo(r);
                case "POST vld/shop/uploadShopLogo": return uploadLogo(r);
                case "GET vld/shop/pay/getBuyCouponHis": return purchaseRecords(r);
                case "POST vld/shop/createShopXfOrder": return renewOrder(r);
                case "POST vld/shop/pay/createCouponOrder": return couponOrder(r);
                default: return null;
            }
        } catch (Refusal e) {
            return err(e.code, e.getMessage());
        } catch (JsonParseException | NumberFormatException e) {
            return err(-1, "请求参数有误");
        }
    }

    // ---- session ----

    private Object login(Req r, boolean auto) throws Exception {
        Store.Shop s = store.shop(r.s("uname"));
        if (s == null || !s.uname.equals(r.s("uname")) || !s.pwd.equals(r.s("pwd"))) {
            throw new Refusal(200001, "用户名或密码错误");
        }
        String device = r.s("deviceid");
        String old = current.get(s.id);
        if (auto && old != null && !sessions.get(old)[1].equals(device)) {
            throw new Refusal(200008, QUIT);
        }
        sessions.remove(old);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new String[]{s.id, device});
        current.put(s.id, token);
        String tp = String.valueOf(System.currentTimeMillis());
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((tp.substring(0, 8) + tp.substring(0, 8)).getBytes(StandardCharsets.UTF_8), "AES"));
        r.out.put("token-param", tp);
        r.out.put("token-data", Base64.getEncoder().encodeToString(aes.doFinal(token.getBytes(StandardCharsets.UTF_8))));
        LocalDate today = today();
        List<Object> pklots = new ArrayList<>();
        for (String pid : s.parks) {
            pklots.add(m("id", pid, "name", store.park(pid).name));
        }
        String logo = logoPath(s);
        return ok(list(m("id", s.id, "uname", s.uname, "pwd", s.pwd, "name", s.name, "pname", s.parks.isEmpty() ? null : store.park(s.parks.get(0)).name,
                "address", s.address, "email", empty(s.email) ? null : s.email, "phoneno", s.phones.isEmpty() ? null : s.phones,
                "expdate", day(s.expiry), "isExpdate", s.expired(today) ? 1 : 0, "diffDay", s.diffDay(today),
                "isTip", s.nearExpiry(today) ? 1 : 0, "picpath", logo == null ? null : m("pic", logo, "thumb", logo),
                "deviceid", device, "candebug", s.candebug, "isgroupshop", s.members.isEmpty() ? 0 : 1,
                "daydiscount", hasDayDiscount(s) ? 1 : 0, "provincecode", s.provincecode, "parkinglotIds", s.parks,
                "pklots", pklots)), "登录成功");
    }

    /** Every "vld/" request: the session token and the sign made from it. */
    private void authorize(Req r) throws Exception {
        String token = r.h("token-data");
        String sign = r.h("sign");
        String t = r.h("token-param");
        if (token.isEmpty() || sign.isEmpty() || t.isEmpty()) {
            throw new Refusal(100401, "请先登录");
        }
        String[] session = sessions.get(token);
        if (session == null) {
            throw new Refusal(100402, "登录已失效，请重新登录");
        }
        if (!md5("timestamp=" + t + "&token=" + token).equalsIgnoreCase(sign)) {
            throw new Refusal(100403, "签名校验失败");
        }
        r.session = store.shop(session[0]);
    }

    private Object version() {
        Store.Version v = store.version;
        return ok(list(m("version", v.version, "state", v.state, "des", v.des, "uploadurl", v.uploadurl, "applepay", v.applepay,
                "apiSvr", base(), "debugSvr", base() + DEBUG, "jpushflag", v.jpushflag,
                "isrepair", maintenance == null ? 0 : 1, "repairmsg", maintenance == null ? "" : maintenance)), "");
    }

    // ---- cars and coupons ----

    private Object vehicleStatusInfo(Req r) {
        String vno = r.s("vno").toUpperCase();
        String pid = r.s("pid");
        long now = System.currentTimeMillis();
        List<Object> found = new ArrayList<>();
        for (Store.Car c : newest(store.cars)) {
            if (r.session.parks.contains(c.pid) && (pid.isEmpty() || pid.equals(c.pid)) && c.vno.toUpperCase().contains(vno)) {
                Store.Park p = store.park(c.pid);
                found.add(m("id", c.id, "aid", c.id, "pid", c.pid, "pname", p.name, "vno", c.vno, "entertime", iso(c.time),
                        "fee", (int) Math.round(cost(c, now)), "state", 0, "cardtype", "临时车", "daydiscount", String.valueOf(c.daysOff),
                        "lock", "0", "now", LOCAL.format(Instant.ofEpochMilli(now)), "entr", p.entrance,
                        "entrpic", list(base() + "/pic/car/" + c.id + ".png")));
            }
        }
        return ok(found, found.isEmpty() ? "未找到该车辆" : "查询成功");
    }

    private Object charging(Req r) {
        Store.Car c = car(r.s("vid"));
        if (c == null) {
            throw new Refusal(-1, "未找到该车辆的停车记录");
        }
        long now = System.currentTimeMillis();
        return ok(list(m("currentTime", LOCAL.format(Instant.ofEpochMilli(now)), "cost", money(cost(c, now)))), "");
    }

    /** One coupon kind for each car of a JSON array of plates, all at park pid. */
    private Object batchUse(Req r) {
        Store.Shop s = shop(r, "shopid");
        String pid = r.s("pid");
        Store.Stock st = store.stock(s.id, pid, r.s("privmodid"));
        if (st == null || "day".equals(st.kind)) {
            throw new Refusal(-1, "该停车场没有此优惠券");
        }
        List<String> plates = strings(r.s("vno"));
        if (plates.isEmpty()) {
            throw new Refusal(-1, "请选择车辆");
        }
        List<Store.Car> cars = new ArrayList<>();
        int parked = 0;
        for (String vno : plates) {
            Store.Car c = car(vno);
            c = c != null && c.pid.equals(pid) ? c : null;
            cars.add(c);
            parked += c == null ? 0 : 1;
        }
        if (st.amount >= 0 && parked > st.amount) {
            throw new Refusal(300003, "优惠券不足，请购买");
        }
        List<Object> results = new ArrayList<>();
        for (int i = 0; i < plates.size(); i++) {
            Store.Car c = cars.get(i);
            results.add(c == null ? m("id", "", "vno", plates.get(i), "state", 0, "msg", "车辆不在该停车场")
                    : m("id", apply(s, st, c, 0).id, "vno", c.vno, "state", 1, "msg", "优惠成功"));
        }
        return ok(results, "");
    }

    private Object dayDiscount(Req r) {
        Store.Shop s = shop(r, "shopid");
        String pid = r.s("pid");
        int days = (int) Double.parseDouble(r.s("daydicount"));
        if (days <= 0) {
            throw new Refusal(-1, "请输入正确的天数");
        }
        Store.Stock st = store.stock(s.id, pid, "-1");
        if (st == null) {
            throw new Refusal(-1, "该停车场未开通按天优免");
        }
        Store.Car c = car(r.s("accessid"));
        if (c == null || !c.pid.equals(pid)) {
            throw new Refusal(-1, "车辆不在该停车场");
        }
        if (st.amount == 0) {
            throw new Refusal(300003, "优惠券不足，请购买");
        }
        return ok(list(m("id", apply(s, st, c, days).id, "vno", c.vno, "state", 1, "msg", "优惠成功")), "优惠成功");
    }

    /** Gives car c one coupon of st (days: for the day discount) and writes the use record. */
    private Store.Use apply(Store.Shop s, Store.Stock st, Store.Car c, int days) {
        long now = System.currentTimeMillis();
        double before = cost(c, now);
        if ("money".equals(st.kind)) {
            c.moneyOff += st.value;
        } else if ("hour".equals(st.kind)) {
            c.minutesOff += (long) (st.value * 60);
        } else {
            c.minutesOff += days * 1440L;
            c.daysOff += days;
        }
        if (st.amount > 0) {
            st.amount--;
        }
        Store.Use u = new Store.Use();
        u.id = newId("U");
        u.shopid = s.id;
        u.stockId = st.id;
        u.vno = c.vno;
        u.pid = c.pid;
        u.accessid = c.id;
        u.days = days;
        u.prname = "day".equals(st.kind) ? st.name + days + "天" : st.name;
        u.charge = before;
        u.cfdiscount = before - cost(c, now);
        u.time = now;
        store.uses.add(u);
        return u;
    }

    private Object privilegeRecords(Req r) {
        Store.Shop s = shop(r, "tsubjid");
        String prid = r.s("prid");
        String pid = r.s("pid");
        List<Object> rows = new ArrayList<>();
        for (Store.Use u : newest(store.uses)) {
            Store.Stock st = store.stockById(u.stockId);
            if (u.shopid.equals(s.id) && inRange(u.time, r) && (prid.isEmpty() || prid.equals(u.stockId) || prid.equals(st.privmodid))
                    && (pid.isEmpty() || pid.equals(u.pid))) {
                rows.add(m("id", u.id, "prid", u.stockId, "prname", u.prname, "tsubjid", s.id, "tsubjname", s.name,
                        "discount", "money".equals(st.kind) ? money(st.value) : "0",
                        "detime", String.valueOf("hour".equals(st.kind) ? (int) st.value : u.days * 24),
                        "charge", money(u.charge), "cfdiscount", money(u.cfdiscount), "accessid", u.accessid, "vno", u.vno,
                        "pid", u.pid, "pname", store.park(u.pid).name, "msg", "优惠成功", "time", iso(u.time)));
            }
        }
        return ok(page(rows, num(r, "start"), PAGE), rows.size(), "");
    }

    /** The shop's coupon stock at park pid, with the last QR code still valid for each. */
    private Object shopPrivs(Req r) {
        Store.Shop s = shop(r, "shopid");
        long now = System.currentTimeMillis();
        List<Object> rows = new ArrayList<>();
        for (Store.Stock st : store.stock) {
            if (!st.shopid.equals(s.id) || !st.pid.equals(r.s("pid"))) {
                continue;
            }
            boolean day = "day".equals(st.kind);
            Object qr = null;
            for (Store.Qr q : store.qrs) {
                if (q.stockId.equals(st.id) && q.expiredate > now) {
                    qr = m("id", q.id, "privilegeid", q.privilegeid, "expiredate", iso(q.expiredate), "expirenum", String.valueOf(q.expirenum));
                }
            }
            rows.add(m("id", st.id, "pid", st.pid, "sid", st.shopid, "deDay", 0, "rollSize", 0,
                    "privmodid", day ? "-1" : st.privmodid, "privmodname", st.name, "price", st.price, "bmoney", money(st.price),
                    "isdefault", "0", "limit", String.valueOf(st.amount), "type", day ? "3" : "money".equals(st.kind) ? "1" : "2",
                    "priv", day ? null : m("id", st.privmodid, "privqreset", qr,
                            "demoney", "money".equals(st.kind) ? (int) st.value : 0, "detime", "hour".equals(st.kind) ? (int) st.value : 0)));
        }
        return ok(rows, "");
    }

    /** A QR code of expirenum coupons taken from the stock, valid until expiredate ("yyyy-MM-dd HH:mm:ss"). */
    private Object createQr(Req r) {
        Store.Shop s = shop(r, "shopid");
        Store.Stock st = store.stock(s.id, r.s("pid"), r.s("privilegeid"));
        if (st == null) {
            throw new Refusal(-1, "优惠券不存在");
        }
        int n = (int) Double.parseDouble(r.s("expirenum"));
        if (n <= 0) {
            throw new Refusal(-1, "请输入正确的数量");
        }
        if (st.amount >= 0 && n > st.amount) {
            throw new Refusal(300003, "优惠券不足，请购买");
        }
        long expires;
        try {
            expires = LocalDateTime.parse(r.s("expiredate"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                    .atZone(Store.ZONE).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new Refusal(-1, "请设置有效期");
        }
        if (expires <= System.currentTimeMillis()) {
            throw new Refusal(-1, "有效期不能早于当前时间");
        }
        if (st.amount > 0) {
            st.amount -= n;
        }
        Store.Qr q = new Store.Qr();
        q.id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        q.shopid = s.id;
        q.stockId = st.id;
        q.privilegeid = r.s("privilegeid");
        q.privilegename = r.s("privilegename");
        q.privilegetype = r.s("privilegetype");
        q.privilegenum = r.s("privilegenum");
        q.expirenum = n;
        q.expiredate = expires;
        q.time = System.currentTimeMillis();
        store.qrs.add(q);
        return ok(list(m("id", q.id)), "");
    }

    // ---- orders and records ----

    /** Buying coupons at a park: couponobj is [{privmodid, privmodname, limit}]; stored unpaid. */
    private Object couponOrder(Req r) {
        Store.Shop s = shop(r, "shopid");
        String pid = r.s("pid");
        if (store.park(pid) == null) {
            throw new Refusal(-1, "停车场不存在");
        }
        Store.Order o = order("coupon", s);
        o.pid = pid;
        for (Map<?, ?> it : gson.fromJson(r.s("couponobj"), Map[].class)) {
            Store.Stock st = store.stock(s.id, pid, text(it.get("privmodid")));
            int n = (int) Double.parseDouble(text(it.get("limit")));
            if (st == null || "day".equals(st.kind)) {
                throw new Refusal(-1, "优惠券不存在");
            }
            if (n > 0) {
                o.fee += n * st.price;
                o.items.add(m("privmodid", st.privmodid, "privmodname", st.name, "limit", n, "price", st.price));
            }
        }
        if (o.items.isEmpty()) {
            throw new Refusal(-1, "请选择购买优惠券的数量");
        }
        store.orders.add(o);
        return ok(list(m("id", o.id, "fee", money(o.fee))), "订单已创建");
    }

    /** Renewing shops for duration months: shopobj is [{shopid, ...}]; stored unpaid, so no expiry moves. */
    private Object renewOrder(Req r) {
        Store.Shop s = shop(r, "shopid");
        Store.Order o = order("renew", s);
        o.months = (int) Double.parseDouble(r.s("duration"));
        if (o.months <= 0) {
            throw new Refusal(-1, "请选择续费时长");
        }
        for (Map<?, ?> it : gson.fromJson(r.s("shopobj"), Map[].class)) {
            Store.Shop t = store.shop(text(it.get("shopid")));
            if (t == null) {
                throw new Refusal(-1, "商家不存在");
            }
            LocalDate start = renewStart(t);
            o.fee += t.renewRate * o.months;
            o.items.add(m("shopid", t.id, "shopname", t.name, "starttime", start.toString(),
                    "endtime", start.plusMonths(o.months).toString(), "fee", t.renewRate * o.months));
        }
        if (o.items.isEmpty()) {
            throw new Refusal(-1, "请选择商家账户后支付");
        }
        store.orders.add(o);
        return ok(list(m("id", o.id, "fee", money(o.fee))), "订单已创建");
    }

    private Store.Order order(String kind, Store.Shop s) {
        Store.Order o = new Store.Order();
        o.id = newId("LB");
        o.kind = kind;
        o.shopid = s.id;
        o.time = System.currentTimeMillis();
        return o;
    }

    private Object purchaseRecords(Req r) {
        Store.Shop s = shop(r, "shopid");
        String pid = r.s("pid");
        List<Object> rows = new ArrayList<>();
        for (Store.Purchase p : newest(store.purchases)) {
            if (p.shopid.equals(s.id) && inRange(p.time, r) && (pid.isEmpty() || pid.equals(p.pid))) {
                List<Object> items = new ArrayList<>();
                for (Store.Item it : p.items) {
                    items.add(m("id", p.id + "-" + it.privmodid, "orderid", p.id, "privmodid", it.privmodid,
                            "privmodname", it.privmodname, "limit", String.valueOf(it.limit), "createdate", iso(p.time)));
                }
                rows.add(m("id", p.id, "pid", p.pid, "pname", store.park(p.pid).name, "charge", money(p.charge),
                        "origcharge", money(p.charge), "paytool", p.paytool, "state", "1", "orderstate", "1", "buyerid", s.id,
                        "buyername", s.name, "buyertype", "商家", "createdate", iso(p.time), "updatedate", iso(p.time),
                        "completedate", iso(p.time), "sorderpd", items));
            }
        }
        return ok(page(rows, num(r, "startIndex"), PAGE), rows.size(), "");
    }

    /** The shop and the shops of its group, with rate, days left and the date a renewal starts from. */
    private Object renewShops(Req r) {
        Store.Shop s = shop(r, "shopid");
        LocalDate today = today();
        List<Store.Shop> shops = new ArrayList<>();
        shops.add(s);
        for (String id : s.members) {
            shops.add(store.shop(id));
        }
        List<Object> rows = new ArrayList<>();
        for (Store.Shop t : shops) {
            rows.add(m("shopid", t.id, "shopname", t.name, "uname", t.uname, "xffl", t.renewRate,
                    "xfstartdate", renewStart(t).toString(), "isExpdate", t.expired(today) ? 1 : 0, "diffDay", t.diffDay(today)));
        }
        return ok(rows, "");
    }

    private Object renewRecords(Req r) {
        Store.Shop s = shop(r, "shopid");
        String paytool = r.s("paytool");
        List<Object> rows = new ArrayList<>();
        for (Store.Renewal n : newest(store.renewals)) {
            if ((n.shopid.equals(s.id) || n.buyerShopid.equals(s.id)) && inRange(n.time, r)
                    && (paytool.isEmpty() || paytool.equals(n.paytool))) {
                Store.Shop t = store.shop(n.shopid);
                rows.add(m("id", n.id, "shopname", t.name, "shopuname", t.uname, "buyeruname", store.shop(n.buyerShopid).uname,
                        "buyertype", "商家", "starttime", n.starttime, "endtime", n.endtime, "xfmoney", money(n.fee),
                        "xftimes", n.months + "个月", "paytool", n.paytool, "time", LOCAL.format(Instant.ofEpochMilli(n.time))));
            }
        }
        return ok(page(rows, num(r, "startIndex"), PAGE), rows.size(), "");
    }

    // ---- shop ----

    private Object baseInfo(Req r) {
        Store.Shop s = shop(r, "shopid");
        LocalDate today = today();
        return ok(list(m("expdate", day(s.expiry), "isExpdate", s.expired(today) ? 1 : 0, "diffDay", s.diffDay(today))), "");
    }

    /** Empty fields stay as they are; phoneno is a JSON array of numbers. */
    private Object updateShop(Req r) {
        Store.Shop s = shop(r, "id");
        if (r.s("name").isEmpty() && r.s("phoneno").isEmpty() && r.s("email").isEmpty() && r.s("pwd").isEmpty()) {
            throw new Refusal(-1, "没有需要修改的信息");
        }
        if (!r.s("pwd").isEmpty() && r.s("pwd").length() < 6) {
            throw new Refusal(-1, "密码不能少于6位");
        }
        if (!r.s("name").isEmpty()) {
            s.name = r.s("name");
        }
        if (!r.s("phoneno").isEmpty()) {
            s.phones = strings(r.s("phoneno"));
        }
        if (!r.s("email").isEmpty()) {
            s.email = r.s("email");
        }
        if (!r.s("pwd").isEmpty()) {
            s.pwd = r.s("pwd");
        }
        return ok(new ArrayList<>(), "修改成功");
    }

    private Object opinion(Req r) {
        if (r.s("content").isEmpty()) {
            throw new Refusal(-1, "反馈内容不能为空");
        }
        Map<String, String> o = new LinkedHashMap<>(r.p);
        o.put("shopid", r.session.id);
        o.put("time", iso(System.currentTimeMillis()));
        store.opinions.add(o);
        return ok(new ArrayList<>(), "反馈成功");
    }

    private Object uploadLogo(Req r) {
        Store.Shop s = shop(r, "sid");
        if (r.file == null || r.file.length == 0) {
            throw new Refusal(-1, "请选择要上传的图片");
        }
        s.logo = r.file;
        s.logoVersion++;
        String path = logoPath(s);
        return ok(list(m("picpath", m("pic", path, "thumb", path))), "上传成功");
    }

    private String logoPath(Store.Shop s) {
        return s.logo == null && s.logoColor == null ? null : "/pic/logo/" + s.id + "/" + s.logoVersion + ".png";
    }

    // ---- messages ----

    /** One type's messages, newest first; start is a page number of limit rows. Listing marks the type read. */
    private Object messagesOfType(Req r) {
        Store.Shop s = shop(r, "shopid");
        int type = (int) Double.parseDouble(r.s("typecode"));
        int limit = num(r, "limit") > 0 ? num(r, "limit") : PAGE;
        List<Object> rows = new ArrayList<>();
        for (Store.Msg g : newest(store.messages)) {
            if (g.shopid.equals(s.id) && g.typecode == type) {
                rows.add(m("id", g.id, "typecode", g.typecode, "title", g.title, "subtitle", g.subtitle, "desc", g.desc,
                        "content", g.content, "fee", g.fee, "pid", g.pid, "pname", g.pid == null ? null : store.park(g.pid).name,
                        "senddate", iso(g.time), "syncstate", 0, "state", g.read ? 1 : 0));
                g.read = true;
            }
        }
        return ok(page(rows, num(r, "start") * limit, limit), rows.size(), "");
    }

    /** Each type the shop has messages of: unread mark, icon and latest message. */
    private Object messageTypes(Req r) {
        Store.Shop s = shop(r, "shopid");
        List<Object> rows = new ArrayList<>();
        for (Store.MsgType t : store.messageTypes) {
            Store.Msg latest = null;
            int unread = 0;
            for (Store.Msg g : newest(store.messages)) {
                if (g.shopid.equals(s.id) && g.typecode == t.typecode) {
                    latest = latest == null ? g : latest;
                    unread += g.read ? 0 : 1;
                }
            }
            if (latest != null) {
                String icon = base() + "/pic/type/" + t.typecode + ".png";
                rows.add(m("typecode", t.typecode, "typename", t.typename, "havenew", unread > 0 ? 1 : 0, "images", list(m("url", icon)),
                        "newscontent", m("typecode", latest.typecode, "title", latest.title, "subtitle", latest.subtitle,
                                "desc", latest.desc, "content", latest.content, "vno", latest.vno, "pid", latest.pid, "fee", latest.fee,
                                "pname", latest.pid == null ? null : store.park(latest.pid).name, "images", icon, "url", "",
                                "senddate", iso(latest.time), "syncstate", 0)));
            }
        }
        return ok(rows, "");
    }

    private Object newCount(Req r) {
        Store.Shop s = shop(r, "shopid");
        int n = 0;
        for (Store.Msg g : store.messages) {
            n += g.shopid.equals(s.id) && !g.read ? 1 : 0;
        }
        return ok(list(m("newscount", n)), "");
    }

    /** ids: a JSON array of message ids of the session's shop. */
    private Object deleteMessages(Req r) {
        List<String> ids = strings(r.s("ids"));
        int before = store.messages.size();
        for (int i = store.messages.size() - 1; i >= 0; i--) {
            Store.Msg g = store.messages.get(i);
            if (g.shopid.equals(r.session.id) && ids.contains(g.id)) {
                store.messages.remove(i);
            }
        }
        if (store.messages.size() == before) {
            throw new Refusal(-1, "没有找到要删除的消息");
        }
        return ok(new ArrayList<>(), "删除成功");
    }

    // ---- pictures: car/<id>.png, logo/<shop>/<n>.png, type/<typecode>.png ----

    private Object picture(String[] seg) {
        String id = seg.length > 1 ? seg[1].replaceAll("\\.png$", "") : "";
        if (seg[0].equals("car") && car(id) != null) {
            return Png.make(320, 180, Png.color(car(id).color, id));
        }
        Store.Shop s = store.shop(id);
        if (seg[0].equals("logo") && s != null && logoPath(s) != null) {
            return s.logo != null ? s.logo : Png.make(120, 120, Png.color(s.logoColor, s.id));
        }
        for (Store.MsgType t : store.messageTypes) {
            if (seg[0].equals("type") && id.equals(String.valueOf(t.typecode))) {
                return Png.make(96, 96, Png.color(t.color, id));
            }
        }
        return null;
    }

    // ---- helpers ----

    /** The shop a parameter names, by id or login name; the session's shop when it is empty. */
    private Store.Shop shop(Req r, String key) {
        Store.Shop s = r.s(key).isEmpty() ? r.session : store.shop(r.s(key));
        if (s == null) {
            throw new Refusal(-1, "商家不存在");
        }
        return s;
    }

    /** A parked car by its access id or its plate. */
    private Store.Car car(String idOrPlate) {
        for (Store.Car c : store.cars) {
            if (c.id.equals(idOrPlate) || c.vno.equalsIgnoreCase(idOrPlate)) {
                return c;
            }
        }
        return null;
    }

    private double cost(Store.Car c, long now) {
        long minutes = (now - c.time) / 60000;
        return Math.max(0, store.park(c.pid).cost(Math.max(0, minutes - c.minutesOff)) - c.moneyOff);
    }

    private boolean hasDayDiscount(Store.Shop s) {
        for (Store.Stock st : store.stock) {
            if (st.shopid.equals(s.id) && "day".equals(st.kind)) {
                return true;
            }
        }
        return false;
    }

    private LocalDate renewStart(Store.Shop t) {
        return t.expired(today()) ? today() : t.expiry;
    }

    private String base() {
        return "http://127.0.0.1:" + getPort();
    }

    private String newId(String prefix) {
        return prefix + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(Store.ZONE).format(Instant.now()) + String.format("%04d", ++seq);
    }

    /** Inside [starttime, endtime) given as yyyy-MM-dd days; a missing bound is open. */
    private static boolean inRange(long t, Req r) {
        return t >= dayStart(r.s("starttime"), Long.MIN_VALUE) && t < dayStart(r.s("endtime"), Long.MAX_VALUE);
    }

    private static long dayStart(String text, long open) {
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text).atStartOfDay(Store.ZONE).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return open;
        }
    }

    private static LocalDate today() {
        return LocalDate.now(Store.ZONE);
    }

    private static <T extends Store.Timed> List<T> newest(List<T> in) {
        List<T> out = new ArrayList<>(in);
        Collections.sort(out, (a, b) -> Long.compare(b.time, a.time));
        return out;
    }

    private static <T> List<T> page(List<T> all, int from, int size) {
        from = Math.min(Math.max(0, from), all.size());
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static int num(Req r, String key) {
        return r.s(key).isEmpty() ? 0 : (int) Double.parseDouble(r.s(key));
    }

    /** A JSON array of texts, or texts separated by commas. */
    private List<String> strings(String text) {
        List<String> out = new ArrayList<>();
        for (String v : text.startsWith("[") ? gson.fromJson(text, String[].class) : text.split(",")) {
            if (v != null && !v.trim().isEmpty()) {
                out.add(v.trim());
            }
        }
        return out;
    }

    private static String text(Object o) {
        return o instanceof Double && (Double) o == Math.floor((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String iso(long ms) {
        return ISO.format(Instant.ofEpochMilli(ms));
    }

    /** A day as the UTC time of its local midnight. */
    static String day(LocalDate d) {
        return iso(d.atStartOfDay(Store.ZONE).toInstant().toEpochMilli());
    }

    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 255));
        }
        return sb.toString();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The reply shape of Result/ResultBase; the totals stand both outside and inside "result". */
    static Map<String, Object> ok(List<?> data, int total, String message) {
        return m("recordsTotal", total, "total", total,
                "result", m("retcode", 0, "message", message, "data", data, "recordsTotal", total, "total", total));
    }

    static Map<String, Object> ok(List<?> data, String message) {
        return ok(data, data.size(), message);
    }

    static Map<String, Object> err(int code, String message) {
        return m("recordsTotal", 0, "total", 0,
                "result", m("retcode", code, "message", message, "data", new ArrayList<>(), "recordsTotal", 0, "total", 0));
    }

    // ---- request parsing ----

    private static void parse(Req r) throws IOException {
        form(r.ex.getRequestURI().getRawQuery(), r.p);
        InputStream in = r.ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        byte[] body = buf.toByteArray();
        String type = r.h("Content-Type");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        } else if (type.startsWith("multipart/form-data")) {
            multipart(body, type, r);
        }
    }

    private static void form(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null) {
            return;
        }
        for (String kv : text.split("&")) {
            int eq = kv.indexOf('=');
            if (!kv.isEmpty()) {
                into.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text fields go to the parameters; the file part named "pic" to r.file. */
    private static void multipart(byte[] body, String type, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) {
            return;
        }
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int at = find(b, delim, 0); at >= 0 && at + delim.length + 2 <= b.length && b[at + delim.length] != '-'; ) {
            int start = at + delim.length + 2;
            int next = find(b, delim, start);
            int headEnd = find(b, gap, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher nm = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, next);
            if (nm.find() && head.contains("filename=")) {
                r.file = nm.group(1).equals("pic") ? content : r.file;
            } else if (nm.find(0)) {
                r.p.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int find(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
