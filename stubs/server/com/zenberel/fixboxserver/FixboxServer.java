package com.zenberel.fixboxserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Fixbox backend, the app's API server behind {@code FixBoxApi.BASE_URL}
 * ("appclient_index.php/Controller/action"), and for the Testin crash collector ({@code /cpi/crash}).
 * An in-process HTTP server on 127.0.0.1 for the tests and the start: form-encoded POSTs in,
 * JSON in the BaseInfo envelope out, real work on an in-memory store. Catalogue data (skills,
 * masters, cities, adverts, coupon codes, welcome messages, reviews) comes from fixbox-data.json
 * beside this class; every image the app loads is placeholder.png.
 */
public class FixboxServer {
    /** 订单状态：10 已创建待支付，60 已支付，90 已取消 */
    static final int CREATED = 10, PAID = 60, CANCELLED = 90;
    private static final int PAGE_SIZE = 10;

    private final JsonObject data = load("fixbox-data.json");
    private final byte[] placeholder = read(FixboxServer.class.getResourceAsStream("placeholder.png"));
    private final Random random = new Random();
    /** 用户按手机号：id, phoneNumber, addresses, orders, coupons, codes, favorites, messages */
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, JsonObject> medias = new HashMap<>();
    private final Map<Integer, byte[]> mediaFiles = new HashMap<>();
    /** 待支付的 Ping++ charge，按订单号 */
    private final Map<String, JsonObject> charges = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final List<String> crashReports = new ArrayList<>();
    private int nextId = 1000;
    private HttpServer server;

    public FixboxServer() {
        for (JsonElement r : data.getAsJsonArray("reviews")) {
            r.getAsJsonObject().addProperty("id", nextId++);
            r.getAsJsonObject().addProperty("targetType", 1);
        }
    }

    /** Binds 127.0.0.1:port (0 = a free port) and starts serving on daemon threads. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fixbox-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to this phone, as the person would read it in the SMS. */
    public synchronized String verifyCode(String phone) {
        return codes.get(phone);
    }

    /** Bodies of the crash reports received at /cpi/crash. */
    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = read(ex.getRequestBody());
        if (path.startsWith("img/")) {
            send(ex, "image/png", placeholder);
            return;
        }
        if (path.startsWith("media/")) {
            byte[] file;
            synchronized (this) {
                file = mediaFiles.get(Integer.parseInt(path.substring(6)));
            }
            if (file == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            } else {
                send(ex, "application/octet-stream", file);
            }
            return;
        }
        String reply;
        if (path.endsWith("cpi/crash")) {
            synchronized (this) {
                crashReports.add(new String(body, StandardCharsets.UTF_8));
            }
            reply = "{\"en\":0}";
        } else {
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (type != null && type.startsWith("multipart/")) {
                file = filePart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
            } else {
                p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            reply = answer(path, p, file).toString();
        }
        send(ex, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JsonObject answer(String path, Map<String, String> p, byte[] file) {
        try {
            JsonElement result = route(path, p, file);
            JsonObject reply = obj("success", 1, "msg", "成功");
            if (result != null) {
                reply.add("result", result);
            }
            return reply;
        } catch (Fail f) {
            return obj("success", f.code, "msg", f.getMessage());
        } catch (RuntimeException e) {
            return obj("success", 0, "msg", "请求有误：" + e);
        }
    }

    private JsonElement route(String path, Map<String, String> p, byte[] file) {
        switch (path) {
            case "User/sendVerify": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("phoneNumber").trim(), code);
                // No SMS goes out here: the code is only printed and kept in codes for verifyCode.
                System.out.println("[FixboxServer] 验证码 " + p.get("phoneNumber").trim() + ": " + code);
                return null;
            }
            case "User/loginOrRigester": {
                String phone = p.get("phoneNumber").trim();
                if (codes.get(phone) == null || !codes.get(phone).equals(p.get("verifyCode").trim())) {
                    throw new Fail(0, "验证码错误");
                }
                JsonObject u = users.computeIfAbsent(phone, this::newUser);
                String token = UUID.randomUUID().toString();
                tokens.put(token, phone);
                return obj("accessToken", token, "id", u.get("id"), "phoneNumber", phone, "level", 0);
            }
            case "AddressCard/serviceCities":
                return obj("cityList", data.get("cities"));
            case "Skill/getSkills": {
                JsonArray skills = new JsonArray();
                for (JsonElement s : data.getAsJsonArray("skills")) {
                    if (!p.containsKey("transactionId") || s.getAsJsonObject().get("transactionId").getAsString().equals(p.get("transactionId"))) {
                        skills.add(skillOut(s.getAsJsonObject()));
                    }
                }
                return skills;
            }
            case "CostItem/estimateCostitems": {
                // 估价：一次单价，至多两倍（含可能更换的配件）
                int price = skill(p.get("skillId")).get("price").getAsInt();
                return obj("minEstimatePrice", price, "maxEstimatePrice", price * 2);
            }
            case "Master/lookForList": {
                String skillId = p.get("skillId");
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement m : data.getAsJsonArray("masters")) {
                    for (JsonElement id : m.getAsJsonObject().getAsJsonArray("skillIds")) {
                        JsonObject s = skill(id.getAsString());
                        if (skillId == null || s.get("id").getAsString().equals(skillId) || s.get("parentId").getAsString().equals(skillId)) {
                            found.add(masterOut(m.getAsJsonObject(), viewer(p), p));
                            break;
                        }
                    }
                }
                // type：1 按信誉，3 附近，其余按默认顺序
                if ("1".equals(p.get("type"))) {
                    found.sort(Comparator.comparingInt(m -> -m.get("rate").getAsInt()));
                } else if ("3".equals(p.get("type"))) {
                    found.sort(Comparator.comparingDouble(m -> m.get("distance").getAsDouble()));
                }
                return page(found, p, "masterList", "totalCount");
            }
            case "Master/masterDetail":
                return masterOut(master(p.get("id")), viewer(p), p);
            case "UserReview/getMasterUserReviews": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement r : data.getAsJsonArray("reviews")) {
                    if (r.getAsJsonObject().get("toId").getAsString().equals(p.get("masterId"))) {
                        found.add(0, r.getAsJsonObject());
                    }
                }
                return page(found, p, "userReviews", "totalCount");
            }
            case "Advert/getHomePageAdverts": {
                JsonArray adverts = data.getAsJsonArray("adverts").deepCopy();
                for (JsonElement a : adverts) {
                    a.getAsJsonObject().addProperty("pic", image());
                }
                return obj("totalCount", adverts.size(), "advertList", adverts);
            }
            default:
                return userRoute(path, p, file, user(p));
        }
    }

    /** Calls that need a signed-in user. */
    private JsonElement userRoute(String path, Map<String, String> p, byte[] file, JsonObject u) {
        switch (path) {
            case "User/logout":
                tokens.remove(p.get("accessToken"));
                return null;
            case "User/getUserInfo": {
                int notread = 0;
                for (JsonElement m : u.getAsJsonArray("messages")) {
                    notread += m.getAsJsonObject().get("isRead").getAsInt() == 0 ? 1 : 0;
                }
                JsonArray addresses = u.getAsJsonArray("addresses");
                return obj("notreadTotal", notread, "defaultAddr", addresses.size() > 0 ? addresses.get(0) : null);
            }
            case "AddressCard/getMyAddressList": {
                JsonObject page = page(list(u, "addresses", false), p, "addressList", "totalCount");
                page.addProperty("totalCount", page.get("totalCount").getAsString());
                return page;
            }
            case "AddressCard/addMyAddress": {
                JsonObject a = obj("id", nextId++, "userId", u.get("id"), "tag", "");
                u.getAsJsonArray("addresses").add(fillAddress(a, p));
                return null;
            }
            case "AddressCard/editMyAddress":
                fillAddress(find(u, "addresses", "id", p.get("id"), "地址不存在"), p);
                return null;
            case "AddressCard/deleteMyAddress":
                u.getAsJsonArray("addresses").remove(find(u, "addresses", "id", p.get("id"), "地址不存在"));
                return null;
            case "Order/createOrder":
                return orderOut(createOrder(u, p), u);
            case "Order/getMyOrders": {
                List<JsonObject> orders = new ArrayList<>();
                for (JsonObject o : list(u, "orders", true)) {
                    orders.add(orderOut(o, u));
                }
                return page(orders, p, "orderList", "totalCount");
            }
            case "Order/getOrderDetail":
                return orderOut(order(u, p), u);
            case "Order/cancelOrder": {
                JsonObject o = order(u, p);
                if (o.get("status").getAsInt() != CREATED) {
                    throw new Fail(0, "订单已支付或已取消，不能取消");
                }
                setStatus(o, CANCELLED);
                return orderOut(o, u);
            }
            case "Order/payOrder": {
                JsonObject o = find(u, "orders", "serialId", p.get("serialId"), "订单不存在");
                if (o.get("status").getAsInt() == CANCELLED) {
                    throw new Fail(0, "订单已取消");
                }
                if (o.get("status").getAsInt() == CREATED) {
                    JsonObject charge = charges.remove(p.get("serialId"));
                    int amount = charge == null ? o.get("totalPrice").getAsInt() * 100 : charge.get("amount").getAsInt();
                    pay(o, amount, charge == null ? null : coupon(u, charge.getAsJsonObject("metadata").get("couponId")));
                }
                return orderOut(o, u);
            }
            case "PingppPay/pay":
            case "PingppPay/qrPay": {
                JsonObject o = find(u, "orders", "serialId", p.get("order_no"), "订单不存在");
                if (o.get("status").getAsInt() != CREATED) {
                    throw new Fail(0, "订单已支付或已取消");
                }
                JsonObject c = coupon(u, p.containsKey("couponId") ? new JsonPrimitive(p.get("couponId")) : null);
                if (c != null && c.get("validStatus").getAsInt() != 1) {
                    throw new Fail(0, "优惠券不可用");
                }
                int amount = Integer.parseInt(p.get("amount"));
                if (amount == 0 && path.equals("PingppPay/pay")) {
                    if (c == null && o.get("totalPrice").getAsInt() > 0) {
                        throw new Fail(0, "支付金额有误");
                    }
                    pay(o, 0, c);
                    return null;
                }
                // The credential is left empty, where a Ping++ charge carries the channel's
                // payment parameters, so no payment channel could complete this charge.
                JsonObject charge = obj("id", "ch_" + UUID.randomUUID().toString().replace("-", ""), "object", "charge",
                        "created", System.currentTimeMillis() / 1000, "livemode", false, "paid", false,
                        "app", p.get("id"), "channel", p.get("channel"), "order_no", p.get("order_no"),
                        "client_ip", p.get("client_ip"), "amount", amount, "currency", p.get("currency"),
                        "subject", p.get("subject"), "body", p.get("body"), "credential", new JsonObject(),
                        "metadata", obj("couponId", c == null ? null : c.get("id")));
                charges.put(p.get("order_no"), charge);
                return path.equals("PingppPay/pay") ? charge : obj("url", image());
            }
            case "CostItem/costItems": {
                JsonObject o = find(u, "orders", "id", p.get("orderId"), "订单不存在");
                JsonArray groups = new JsonArray();
                groups.add(obj("title", o.get("title"), "brandId", 0, "specificationId", 0, "costitem", o.get("costItems")));
                return groups;
            }
            case "Coupon/getMyCoupons": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject c : list(u, "coupons", true)) {
                    int t = c.get("transactionId").getAsInt();
                    if (!p.containsKey("transactionId") || t == 0 || p.get("transactionId").equals("" + t)) {
                        found.add(c);
                    }
                }
                return page(found, p, "coupons", "totalCount");
            }
            case "Coupon/getCouponsByCouponCode": {
                String code = p.get("couponCode").trim();
                if (!data.getAsJsonObject("coupons").has(code)) {
                    throw new Fail(0, "优惠码无效");
                }
                if (u.getAsJsonArray("codes").contains(new JsonPrimitive(code))) {
                    throw new Fail(0, "该优惠码已领取");
                }
                u.getAsJsonArray("codes").add(code);
                JsonObject c = data.getAsJsonObject("coupons").getAsJsonObject(code).deepCopy();
                c.addProperty("id", nextId++);
                c.add("userId", u.get("id"));
                c.addProperty("validStatus", 1);
                c.addProperty("useDate", "");
                u.getAsJsonArray("coupons").add(c);
                return null;
            }
            case "Master/getFavoriteList": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject id : list(u, "favorites", true)) {
                    found.add(masterOut(master(id.get("id").getAsString()), u, p));
                }
                return page(found, p, "masterList", "totalCount");
            }
            case "Master/addFavoriteMaster":
            case "Master/cancelFavoriteMaster": {
                JsonObject m = master(p.containsKey("id") ? p.get("id") : p.get("masterId"));
                JsonObject fav = obj("id", m.get("id"));
                u.getAsJsonArray("favorites").remove(fav);
                if (path.endsWith("addFavoriteMaster")) {
                    u.getAsJsonArray("favorites").add(fav);
                }
                return null;
            }
            case "UserReview/postUserReview": {
                JsonObject o = p.containsKey("orderId") ? find(u, "orders", "id", p.get("orderId"), "订单不存在") : null;
                JsonObject m = p.containsKey("masterId") || o == null ? master(p.get("masterId"))
                        : master(o.getAsJsonObject("master").get("id").getAsString());
                String phone = u.get("phoneNumber").getAsString();
                data.getAsJsonArray("reviews").add(obj("id", nextId++, "targetType", 1, "toId", m.get("id"),
                        "toName", m.get("fristName"), "sendId", u.get("id"),
                        "sendName", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4),
                        "rate", Integer.parseInt(p.get("rate")), "content", p.get("content"), "createDate", now()));
                if (o != null) {
                    o.addProperty("reviewNum", o.get("reviewNum").getAsInt() + 1);
                }
                int sum = 0, n = 0;
                for (JsonElement r : data.getAsJsonArray("reviews")) {
                    if (r.getAsJsonObject().get("toId").equals(m.get("id"))) {
                        sum += r.getAsJsonObject().get("rate").getAsInt();
                        n++;
                    }
                }
                m.addProperty("rate", sum / n);
                return null;
            }
            case "Advert/getMyMsgs": {
                JsonArray msgs = new JsonArray();
                list(u, "messages", true).forEach(msgs::add);
                return obj("total", msgs.size(), "list", msgs);
            }
            case "Advert/readMsg":
                find(u, "messages", "id", p.get("msgId"), "消息不存在").addProperty("isRead", 1);
                return null;
            case "Feedback/postUserFeedback":
                feedbacks.add(obj("userId", u.get("id"), "content", p.get("content"), "contact", p.get("contact"), "createDate", now()));
                return null;
            case "Media/uploadMedia": {
                if (file == null) {
                    throw new Fail(0, "没有上传文件");
                }
                int id = nextId++;
                String url = baseUrl() + "media/" + id;
                JsonObject media = obj("id", id, "type", Integer.parseInt(p.get("type")),
                        "duration", Integer.parseInt(p.get("duration")), "url", url, "thumbnailUrl", url, "desc", "");
                medias.put(id, media);
                mediaFiles.put(id, file);
                return media;
            }
            default:
                throw new Fail(0, "未知接口 " + path);
        }
    }

    private JsonObject newUser(String phone) {
        JsonObject u = obj("id", nextId++, "phoneNumber", phone, "addresses", new JsonArray(), "orders", new JsonArray(),
                "coupons", new JsonArray(), "codes", new JsonArray(), "favorites", new JsonArray(), "messages", new JsonArray());
        for (JsonElement m : data.getAsJsonArray("messages")) {
            JsonObject msg = m.getAsJsonObject().deepCopy();
            int id = nextId++;
            msg.addProperty("id", id);
            msg.addProperty("msgId", id);
            msg.addProperty("rid", 0);
            msg.add("userId", u.get("id"));
            msg.addProperty("isRead", 0);
            msg.addProperty("sentTime", now());
            msg.addProperty("icon", image());
            u.getAsJsonArray("messages").add(msg);
        }
        return u;
    }

    /** The user of the request's accessToken: -1001 with none, -1000 for an unknown or logged-out one. */
    private JsonObject user(Map<String, String> p) {
        if (p.get("accessToken") == null || p.get("accessToken").isEmpty()) {
            throw new Fail(-1001, "请先登录");
        }
        JsonObject u = viewer(p);
        if (u == null) {
            throw new Fail(-1000, "登录已过期，请重新登录");
        }
        return u;
    }

    private JsonObject viewer(Map<String, String> p) {
        String phone = tokens.get(p.get("accessToken"));
        return phone == null ? null : users.get(phone);
    }

    private JsonObject createOrder(JsonObject u, Map<String, String> p) {
        JsonObject skill = skill(p.get("skillId"));
        if (skill.get("level").getAsInt() == 0) {
            throw new Fail(0, "请选择具体的服务项目");
        }
        JsonObject master = null;
        for (JsonElement m : data.getAsJsonArray("masters")) {
            if (master == null && m.getAsJsonObject().getAsJsonArray("skillIds").contains(skill.get("id"))) {
                master = m.getAsJsonObject();
            }
        }
        if (master == null) {
            throw new Fail(0, "暂无可接单的师傅");
        }
        int id = nextId++;
        int num = p.containsKey("num") ? Integer.parseInt(p.get("num")) : 1;
        int price = skill.get("price").getAsInt();
        JsonArray attached = new JsonArray();
        for (String mediaId : (p.containsKey("mediaIds") ? p.get("mediaIds") : "").split(",")) {
            if (!mediaId.isEmpty() && medias.containsKey(Integer.parseInt(mediaId))) {
                attached.add(medias.get(Integer.parseInt(mediaId)));
            }
        }
        JsonArray costItems = new JsonArray();
        costItems.add(obj("id", nextId++, "price", price, "title", skill.get("applianceTitle"), "orderId", id,
                "partId", 0, "type", 3, "num", num));
        JsonObject o = obj("id", id, "serialId", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id,
                "num", num, "skillId", skill.get("id").getAsString(), "title", skill.get("applianceTitle"),
                "createDate", now(), "startDate", p.get("startDate"), "userId", u.get("id"), "desc", p.get("desc"),
                "orderDes", p.get("desc"), "totalPrice", price * num, "payPrice", 0, "price", skill.get("price"),
                "icon", image(), "transactionId", Integer.parseInt(p.get("transactionId")),
                "addressCard", p.containsKey("addressCardId") ? find(u, "addresses", "id", p.get("addressCardId"), "地址不存在").deepCopy() : null,
                "skill", skillOut(skill), "medias", attached, "master", master.get("id"), "costItems", costItems,
                "reviewNum", 0, "minEstimatePrice", "" + price, "maxEstimatePrice", "" + price * 2);
        setStatus(o, CREATED);
        u.getAsJsonArray("orders").add(o);
        return o;
    }

    /** The order named by its numeric id ("id" or "orderId") or by "serialId". */
    private JsonObject order(JsonObject u, Map<String, String> p) {
        if (p.containsKey("serialId")) {
            return find(u, "orders", "serialId", p.get("serialId"), "订单不存在");
        }
        return find(u, "orders", "id", p.containsKey("id") ? p.get("id") : p.get("orderId"), "订单不存在");
    }

    private void pay(JsonObject o, int amountFen, JsonObject coupon) {
        setStatus(o, PAID);
        o.addProperty("payPrice", amountFen / 100.0);
        if (coupon != null) {
            coupon.addProperty("validStatus", 0);
            coupon.addProperty("useDate", now());
        }
    }

    private static void setStatus(JsonObject o, int status) {
        o.addProperty("status", status);
        o.addProperty("statusDesc", status == CREATED ? "待支付" : status == PAID ? "已支付" : "已取消");
    }

    /** The order as sent: its master with the user's current favourite flag. */
    private JsonObject orderOut(JsonObject o, JsonObject u) {
        JsonObject out = o.deepCopy();
        out.add("master", masterOut(master(o.get("master").getAsString()), u, new HashMap<>()));
        return out;
    }

    private JsonObject masterOut(JsonObject m, JsonObject u, Map<String, String> p) {
        JsonObject out = m.deepCopy();
        JsonArray skills = new JsonArray();
        for (JsonElement id : out.remove("skillIds").getAsJsonArray()) {
            skills.add(skillOut(skill(id.getAsString())));
        }
        out.add("skills", skills);
        out.add("media", obj("id", m.get("id"), "type", 1, "url", image(), "thumbnailUrl", image(), "duration", 0, "desc", ""));
        out.addProperty("isFavorite", u != null && u.getAsJsonArray("favorites").contains(obj("id", m.get("id"))));
        // 距离（米）：请求带了经纬度时按球面距离计算
        double distance = 0;
        try {
            double lat1 = Math.toRadians(Double.parseDouble(p.get("latitude")));
            double lat2 = Math.toRadians(m.get("latitude").getAsDouble());
            double dLon = Math.toRadians(m.get("longitude").getAsDouble() - Double.parseDouble(p.get("longitude")));
            distance = 6371000 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        } catch (NullPointerException | NumberFormatException ignored) {
        }
        out.addProperty("distance", "" + Math.round(distance));
        return out;
    }

    private JsonObject skillOut(JsonObject s) {
        JsonObject out = s.deepCopy();
        out.addProperty("defaultIcon", image());
        out.addProperty("selectIcon", image());
        out.addProperty("icon", image());
        return out;
    }

    private JsonObject skill(String id) {
        for (JsonElement s : data.getAsJsonArray("skills")) {
            if (s.getAsJsonObject().get("id").getAsString().equals(id)) {
                return s.getAsJsonObject();
            }
        }
        throw new Fail(0, "服务项目不存在");
    }

    private JsonObject master(String id) {
        for (JsonElement m : data.getAsJsonArray("masters")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(id)) {
                return m.getAsJsonObject();
            }
        }
        throw new Fail(0, "师傅不存在");
    }

    private JsonObject coupon(JsonObject u, JsonElement id) {
        for (JsonElement c : u.getAsJsonArray("coupons")) {
            if (id != null && !id.isJsonNull() && c.getAsJsonObject().get("id").getAsString().equals(id.getAsString())) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject find(JsonObject u, String list, String key, String value, String missing) {
        for (JsonElement e : u.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(0, missing);
    }

    private static JsonObject fillAddress(JsonObject a, Map<String, String> p) {
        for (String key : new String[]{"nickName", "contact", "address1", "address2", "mark"}) {
            a.addProperty(key, p.get(key));
        }
        // 男 "0"，女 "1"；回传 gander 为 true 表示男
        a.addProperty("gander", "0".equals(p.get("gander")));
        a.addProperty("latitude", Double.parseDouble(p.get("latitude")));
        a.addProperty("longitude", Double.parseDouble(p.get("longitude")));
        return a;
    }

    /** A list of the user's, newest first when asked. */
    private static List<JsonObject> list(JsonObject u, String key, boolean newestFirst) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray(key)) {
            items.add(e.getAsJsonObject());
        }
        if (newestFirst) {
            Collections.reverse(items);
        }
        return items;
    }

    /** One page: pageIndex = rows the app already shows. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> p, String listKey, String countKey) {
        int from = Math.min(all.size(), p.containsKey("pageIndex") ? Integer.parseInt(p.get("pageIndex")) : 0);
        JsonArray rows = new JsonArray();
        all.subList(from, Math.min(all.size(), from + PAGE_SIZE)).forEach(rows::add);
        return obj(countKey, all.size(), listKey, rows);
    }

    private String image() {
        return baseUrl() + "img/placeholder.png";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> p = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    /** The bytes of the multipart part named "file". */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf(" name=\"file\"");
        int start = text.indexOf("\r\n\r\n", Math.max(part, 0)) + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        return part < 0 || start < 4 || end < 0 ? null : Arrays.copyOfRange(body, start, end);
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(InputStream in) {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject load(String name) {
        return JsonParser.parseReader(new InputStreamReader(FixboxServer.class.getResourceAsStream(name),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** An error answer: success = code, with msg. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
