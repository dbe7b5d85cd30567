// Stand-in for the shop platform's server: its state (shops, parks, parked cars, coupon stock, messages, records, orders), loaded from stubs/backend/data.json and changed by requests.
package standin.backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Store {
    static final ZoneId ZONE = ZoneId.systemDefault();

    public static class Version {
        public String version, des, uploadurl;
        public int state, applepay, jpushflag;
    }

    public static class Park {
        public String id, name, entrance;
        public int freeMinutes;
        public double pricePerHour, dayCap;

        /** Charge for a stay: free at first, then each started hour, at most dayCap a day. */
        double cost(long minutes) {
            if (minutes <= freeMinutes) {
                return 0;
            }
            return minutes / 1440 * dayCap + Math.min(dayCap, Math.ceil(minutes % 1440 / 60.0) * pricePerHour);
        }
    }

    public static class Shop {
        public String id, uname, pwd, name, email, address, provincecode, logoColor;
        public List<String> phones = new ArrayList<>(), parks = new ArrayList<>(), members = new ArrayList<>();
        public int expiryDaysFromToday, candebug;
        public double renewRate;
        public transient LocalDate expiry;
        public transient byte[] logo;
        public transient int logoVersion;

        public boolean expired(LocalDate today) {
            return today.isAfter(expiry);
        }

        public int diffDay(LocalDate today) {
            return (int) Math.max(0, ChronoUnit.DAYS.between(today, expiry));
        }

        public boolean nearExpiry(LocalDate today) {
            return !expired(today) && diffDay(today) < 7;
        }
    }

    /** Something that happened minutesAgo before loading; repeat makes copies, each stepMinutes older. */
    public static class Timed {
        public String id, shopid;
        public long minutesAgo, stepMinutes;
        public int repeat;
        public transient long time;
    }

    public static class Car extends Timed {
        public String vno, pid, color;
        public transient double moneyOff;
        public transient long minutesOff;
        public transient int daysOff;
    }

    public static class Stock {
        public String id, shopid, pid, privmodid, kind, name;
        public double value, price;
        /** Coupons left; -1 means no limit. */
        public int amount;
    }

    public static class MsgType {
        public int typecode;
        public String typename, color;
    }

    public static class Msg extends Timed {
        public int typecode;
        public boolean read;
        public String title, subtitle, desc, vno, pid, fee;
        public List<Map<String, String>> content = new ArrayList<>();
    }

    /** A coupon given to a car. */
    public static class Use extends Timed {
        public String stockId, vno, pid, accessid, prname;
        public int days;
        public double charge, cfdiscount;
    }

    public static class Item {
        public String privmodid, privmodname;
        public int limit;
    }

    /** A paid coupon purchase. */
    public static class Purchase extends Timed {
        public String pid, paytool;
        public List<Item> items = new ArrayList<>();
        public transient double charge;
    }

    /** A paid renewal of one shop. */
    public static class Renewal extends Timed {
        public String buyerShopid, paytool, starttime, endtime;
        public int months;
        public transient double fee;
    }

    /** An order created by the app: kind "coupon" or "renew"; never paid here. */
    public static class Order {
        public String id, kind, shopid, pid;
        public double fee;
        public int months;
        public boolean paid;
        public long time;
        public List<Map<String, Object>> items = new ArrayList<>();
    }

    public static class Qr {
        public String id, shopid, stockId, privilegeid, privilegename, privilegetype, privilegenum;
        public int expirenum;
        public long expiredate, time;
    }

    public Version version;
    public List<Park> parks = new ArrayList<>();
    public List<Shop> shops = new ArrayList<>();
    public List<Car> cars = new ArrayList<>();
    public List<Stock> stock = new ArrayList<>();
    public List<MsgType> messageTypes = new ArrayList<>();
    public List<Msg> messages = new ArrayList<>();
    public List<Use> uses = new ArrayList<>();
    public List<Purchase> purchases = new ArrayList<>();
    public List<Renewal> renewals = new ArrayList<>();
    public transient List<Order> orders = new ArrayList<>();
    public transient List<Qr> qrs = new ArrayList<>();
    public transient List<Map<String, String>> opinions = new ArrayList<>();

    public static Store load(String path) throws IOException {
        Gson gson = new Gson();
        Store s;
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            s = gson.fromJson(in, Store.class);
        }
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now(ZONE);
        for (Shop shop : s.shops) {
            shop.expiry = today.plusDays(shop.expiryDaysFromToday);
        }
        s.cars = expand(gson, s.cars, Car.class, now);
        s.messages = expand(gson, s.messages, Msg.class, now);
        s.uses = expand(gson, s.uses, Use.class, now);
        s.purchases = expand(gson, s.purchases, Purchase.class, now);
        s.renewals = expand(gson, s.renewals, Renewal.class, now);
        for (Use u : s.uses) {
            Stock st = s.stockById(u.stockId);
            u.pid = st.pid;
            u.accessid = u.id;
            u.prname = "day".equals(st.kind) ? st.name + u.days + "天" : st.name;
            double off = "money".equals(st.kind) ? st.value
                    : "hour".equals(st.kind) ? st.value * s.park(st.pid).pricePerHour : u.charge;
            u.cfdiscount = Math.min(u.charge, off);
        }
        for (Purchase p : s.purchases) {
            for (Item it : p.items) {
                Stock st = s.stock(p.shopid, p.pid, it.privmodid);
                it.privmodname = st.name;
                p.charge += it.limit * st.price;
            }
        }
        for (Renewal r : s.renewals) {
            LocalDate start = java.time.Instant.ofEpochMilli(r.time).atZone(ZONE).toLocalDate();
            r.starttime = start.toString();
            r.endtime = start.plusMonths(r.months).toString();
            r.fee = s.shop(r.shopid).renewRate * r.months;
        }
        return s;
    }

    private static <T extends Timed> List<T> expand(Gson gson, List<T> in, Class<T> type, long now) {
        List<T> out = new ArrayList<>();
        for (T t : in) {
            for (int i = 0; i < Math.max(1, t.repeat); i++) {
                T c = t.repeat > 1 ? gson.fromJson(gson.toJsonTree(t), type) : t;
                if (t.repeat > 1) {
                    c.id = t.id + "-" + (i + 1);
                }
                c.time = now - (t.minutesAgo + i * t.stepMinutes) * 60000L;
                out.add(c);
            }
        }
        return out;
    }

    /** A shop by its id or by its login name. */
    public Shop shop(String idOrName) {
        for (Shop s : shops) {
            if (s.id.equals(idOrName) || s.uname.equals(idOrName)) {
                return s;
            }
        }
        return null;
    }

    public Park park(String id) {
        for (Park p : parks) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    public Stock stockById(String id) {
        for (Stock st : stock) {
            if (st.id.equals(id)) {
                return st;
            }
        }
        return null;
    }

    /** A shop's coupon at a park, named by its privmodid or its stock id; "-1" names the day discount. */
    public Stock stock(String shopid, String pid, String name) {
        for (Stock st : stock) {
            if (st.shopid.equals(shopid) && st.pid.equals(pid)
                    && (st.id.equals(name) || name.equals(st.privmodid) || "-1".equals(name) && "day".equals(st.kind))) {
                return st;
            }
        }
        return null;
    }
}
