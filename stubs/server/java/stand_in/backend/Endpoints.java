// Stand-in for the app's backend: the endpoints the app calls, and the pay providers' order
// hosts. Every answer is computed from the request and the data files in stubs/server/data (the
// unified orders' keys: the app's Pay.xml); what the app sends is stored under the data folder
// setting (default target/backend-data).
package stand_in.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import stand_in.backend.BackendServer.Req;
import stand_in.backend.BackendServer.Res;

/**
 * route picks a handler by request path: generated files under files/ and the click counter answer
 * directly, most camera endpoints pass through signed, which compares md5 of appId, ts and the
 * secret setting with the sign parameter before running the handler, and the camservice and
 * pay-provider paths check their signatures inside their own handlers. Handlers build JSON from
 * the data files, drop entries whose enabled flag is false, and turn sticker, template and
 * text-style entries into URLs of generated images and files. Feedback, events, clicks and orders
 * are appended as one JSON line each to files in the store folder, and feedback numbers, click
 * counts and order-id suffixes are read back from those lines. ROTATION is shared by all ad slots:
 * each ad answered for a slot advances that slot's counter, and the counter modulo the current
 * list size picks the ad.
 */
final class Endpoints {
    /** Per-slot counters: each ad request gets the slot's next ad in turn. */
    private static final Map<String, AtomicInteger> ROTATION = new ConcurrentHashMap<>();

    private Endpoints() {
    }

    interface Handler {
        JsonObject run() throws IOException;
    }

    static Res route(final Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("files/")) {
            byte[] b = FileMaker.bytes(p);
            return b == null ? notFound(p) : new Res(200, FileMaker.type(p), b);
        }
        if (p.equals("api/c.php")) {
            return Res.json(click(r));
        }
        if (p.endsWith("/getHome.php")) {
            return signed(r, () -> home(r));
        }
        switch (p) {
            case "cameraSeries/getConfig.php":
                return signed(r, () -> config(r));
            case "cameraSeries/update.php":
                return signed(r, () -> update(r));
            case "cameraSeries/feedback.php":
                return signed(r, () -> feedback(r));
            case "lolicam/eventStat.php":
                return signed(r, () -> events(r));
            case "lolicam/getLaunch.php":
                return signed(r, () -> ad(r, "launch", "launch"));
            case "lolicam/getSettingAd.php":
                return signed(r, () -> ad(r, "setting", "list"));
            case "lolicam/getBanner.php":
                return signed(r, () -> ad(r, "banner", "banner"));
            case "lolicam/getInterstitial.php":
                return signed(r, () -> ad(r, "interstitial", "interstitial"));
            case "lolicam/getQuitAppAd.php":
                return signed(r, () -> ad(r, "quitApp", "interstitial"));
            case "lolicam/getQuitPicEditAd.php":
                return signed(r, () -> ad(r, "quitPicEdit", "interstitial"));
            case "lolicam/getProPic.php":
                return signed(r, () -> ad(r, "proPic", null));
            case "lolicam/getStickerConfig.php":
                return signed(r, () -> categories(r, "stickers.json", "lscId"));
            case "lolicam/getStickerList.php":
                return signed(r, () -> stickerList(r, "lscId", r.p("lscId", ""), true));
            case "lolicam/getDynamicStickerList.php":
            case "vaporcam/getDynamicSticker.php":
                return signed(r, () -> stickerList(r, "dynamic", "true", true));
            case "lolicam/getLocalStickerList.php":
            case "sphoto/getLocalSticker.php":
                return signed(r, () -> stickerList(r, "local", "true", false));
            case "lolicam/getStickerTemplateConfig.php":
                return signed(r, () -> categories(r, "templates.json", "lszcId"));
            case "lolicam/getTemplateList.php":
                return signed(r, () -> templateList(r));
            case "lolicam/getLocalTemplateList.php":
            case "sphoto/getLocalTemplate.php":
                return signed(r, () -> localTemplates(r));
            case "lolicam/checkResourceStatus.php":
                return signed(r, () -> resourceStatus(r));
            case "lolicam/getStyleText.php":
                return signed(r, () -> styleTexts(r));
            case "camapp/getProEdition.php":
                return Res.json(proEdition(r));
            case "camapp/postOrder.php":
                return Res.json(postOrder(r));
            case "camapp/getBindInfo.php":
                return Res.json(bindInfo(r));
            case "getPay.php":
                return Res.json(createOrder(r));
            case "cgi-bin/pay/qpay_unified_order.cgi":
                return unifiedOrder(r, "QPay");
            case "pay/unifiedorder":
                return unifiedOrder(r, "WxPay");
            default:
                return notFound(p);
        }
    }

    // ---- signing: sign = md5(appId + ts + secret) unless noted ----

    private static String secret() {
        return BackendServer.setting("secret", "au");
    }

    private static boolean signOk(Req r, String signedPart) {
        return BackendServer.setting("appId", "as").equals(r.p("appId"))
                && FileMaker.md5(signedPart + secret()).equalsIgnoreCase(r.p("sign", ""));
    }

    /** Endpoints on the camera-backend hosts: a bad appId or sign gets code "-1" and no data. */
    private static Res signed(Req r, Handler h) throws IOException {
        if (!signOk(r, r.p("appId") + r.p("ts"))) {
            return Res.json(result("-1", "sign error", null));
        }
        return Res.json(h.run());
    }

    /** Endpoints on the camservice hosts answer a numeric code; 1 with msg is the error the app shows. */
    private static JsonObject payResult(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject result(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return result("0", "ok", data);
    }

    private static Res notFound(String path) {
        JsonObject o = result("-3", "no such endpoint or file: " + path, null);
        return new Res(404, "application/json; charset=utf-8", BackendServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    // ---- config, update, ads, home ----

    private static JsonObject config(Req r) throws IOException {
        JsonObject c = BackendServer.resolve(BackendServer.data("config.json"), r).getAsJsonObject();
        JsonObject d = new JsonObject();
        boolean blocked = false;
        for (JsonElement v : c.getAsJsonArray("blockedVersions")) {
            blocked |= v.getAsString().equals(r.p("appversion", ""));
        }
        d.addProperty("appCheck", !blocked);
        d.addProperty("latestAppVer", BackendServer.data("update.json").getAsJsonObject().get("latestVersion").getAsString());
        for (String k : new String[] {"helpUrl", "shareUrl", "adSwitch", "interstitialProSwitch", "gift", "proShowLimit", "fullScreen"}) {
            if (c.has(k)) {
                d.add(k, c.get(k));
            }
        }
        d.add("stickerNew", idObject(newestId(enabled(data("stickers.json", "stickers")))));
        d.add("templateNew", idObject(newestId(enabled(data("templates.json", "templates")))));
        return ok(d);
    }

    private static JsonObject update(Req r) throws IOException {
        JsonObject u = BackendServer.resolve(BackendServer.data("update.json"), r).getAsJsonObject();
        String current = r.p("appversion", "0");
        String latest = u.get("latestVersion").getAsString();
        JsonObject d = new JsonObject();
        d.addProperty("latestVersion", latest);
        if (compareVersions(current, latest) >= 0) {
            return result("0", u.get("upToDate").getAsString(), d);
        }
        String apk = "files/apk/update-" + latest.replaceAll("[^0-9A-Za-z]", "_") + ".apk";
        d.addProperty("forceUpdate", compareVersions(current, u.get("minVersion").getAsString()) < 0 ? "1" : "0");
        d.addProperty("url", r.url(apk));
        d.addProperty("md5", FileMaker.md5(FileMaker.bytes(apk)));
        d.add("description", u.get("description"));
        return result("1", "new version " + latest, d);
    }

    /** type "1" = one of our own ads under the key the caller reads, "0" = none for this slot. */
    private static JsonObject ad(Req r, String slot, String key) throws IOException {
        JsonArray ads = enabled(BackendServer.resolve(data("ads.json", slot), r).getAsJsonArray());
        if (key == null) {
            return ads.size() == 0 ? result("0", "no picture", null) : ok(ads.get(next(slot) % ads.size()));
        }
        JsonObject d = new JsonObject();
        d.addProperty("type", ads.size() == 0 ? "0" : "1");
        if (ads.size() > 0) {
            d.add(key, key.equals("list") ? ads : ads.get(next(slot) % ads.size()));
        }
        return ok(d);
    }

    private static int next(String slot) {
        return ROTATION.computeIfAbsent(slot, k -> new AtomicInteger()).getAndIncrement();
    }

    /** Banners and gallery for everyone; the two ad lists only when isPay is not "1". */
    private static JsonObject home(Req r) throws IOException {
        JsonObject h = BackendServer.resolve(BackendServer.data("home.json"), r).getAsJsonObject();
        boolean paid = "1".equals(r.p("isPay"));
        JsonObject d = new JsonObject();
        for (String k : new String[] {"banner", "gallery"}) {
            JsonArray items = enabled(h.getAsJsonArray(k));
            for (JsonElement e : items) {
                linkResource(e.getAsJsonObject(), r);
            }
            d.add(k, items);
        }
        if (!paid) {
            d.add("bannerAd", bySortIndex(enabled(h.getAsJsonArray("bannerAd"))));
            d.add("galleryAd", bySortIndex(enabled(h.getAsJsonArray("galleryAd"))));
        }
        return ok(d);
    }

    /** jumpType 4 / 5 items name a template / sticker by id; fill in what the app opens. */
    private static void linkResource(JsonObject item, Req r) throws IOException {
        if (item.has("templateId")) {
            JsonObject t = find(data("templates.json", "templates"), item.remove("templateId").getAsString());
            if (t != null) {
                JsonObject full = templateItem(t, r);
                JsonObject ref = new JsonObject();
                ref.add("free", full.get("free"));
                ref.add("templateId", full.get("id"));
                ref.add("zipurl", full.get("zipurl"));
                item.add("template", ref);
                item.add("jumpContent", full.get("id"));
            }
        }
        if (item.has("stickerId")) {
            JsonObject s = find(data("stickers.json", "stickers"), item.remove("stickerId").getAsString());
            if (s != null) {
                JsonObject full = stickerItem(s, r);
                full.remove("thumb");
                item.add("jumpContent", full.remove("id"));
                item.add("sticker", full);
            }
        }
    }

    private static JsonArray bySortIndex(JsonArray a) {
        List<JsonElement> list = new ArrayList<>();
        a.forEach(list::add);
        Collections.sort(list, (x, y) -> x.getAsJsonObject().get("sortIndex").getAsInt() - y.getAsJsonObject().get("sortIndex").getAsInt());
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    // ---- stickers, templates, text styles ----

    /** Category tabs in the request's language, each with how many items it holds now. */
    private static JsonObject categories(Req r, String file, String idKey) throws IOException {
        JsonObject all = BackendServer.data(file).getAsJsonObject();
        JsonArray items = enabled(all.getAsJsonArray(file.startsWith("sticker") ? "stickers" : "templates"));
        JsonArray list = new JsonArray();
        for (JsonElement e : BackendServer.resolve(all.get("categories"), r).getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            int n = 0;
            for (JsonElement i : items) {
                n += i.getAsJsonObject().get(idKey).getAsString().equals(c.get(idKey).getAsString()) ? 1 : 0;
            }
            c.addProperty("count", n);
            list.add(c);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return ok(d);
    }

    private static JsonObject stickerList(Req r, String field, String value, boolean paged) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : enabled(data("stickers.json", "stickers"))) {
            JsonObject s = e.getAsJsonObject();
            if (s.has(field) && s.get(field).getAsString().equals(value)) {
                out.add(stickerItem(s, r));
            }
        }
        return ok(paged ? page(out, r, 500) : out);
    }

    private static JsonObject stickerItem(JsonObject s, Req r) {
        String id = s.get("id").getAsString();
        String color = s.get("color").getAsString();
        int size = s.get("size").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("thumb", r.url(image(size / 4, size / 4, color, "sticker-" + id + "-thumb")));
        o.addProperty("image", r.url(image(size, size, color, "sticker-" + id)));
        o.addProperty("fileType", "png");
        o.addProperty("free", s.has("free") && s.get("free").getAsBoolean() ? "1" : "0");
        return o;
    }

    private static JsonObject templateList(Req r) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : enabled(data("templates.json", "templates"))) {
            if (e.getAsJsonObject().get("lszcId").getAsString().equals(r.p("lszcId", ""))) {
                out.add(templateItem(e.getAsJsonObject(), r));
            }
        }
        return ok(page(out, r, 500));
    }

    private static JsonObject localTemplates(Req r) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : enabled(data("templates.json", "templates"))) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("local") && t.get("local").getAsBoolean()) {
                JsonObject full = templateItem(t, r);
                JsonObject o = new JsonObject();
                o.add("templateId", full.get("id"));
                o.add("image", full.get("image"));
                o.add("zipurl", full.get("zipurl"));
                out.add(o);
            }
        }
        return ok(out);
    }

    private static JsonObject templateItem(JsonObject t, Req r) {
        String id = t.get("id").getAsString();
        int w = t.get("w").getAsInt();
        int h = t.get("h").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("image", r.url(image(w, h, t.get("color").getAsString(), "template-" + id)));
        o.addProperty("zipurl", r.url("files/tpl/template-" + id + ".zip"));
        o.addProperty("scale", (float) w / h);
        o.addProperty("free", t.has("free") && t.get("free").getAsBoolean() ? "1" : "0");
        return o;
    }

    /** type "1" asks about a template, "2" about a sticker; enabled "1" only for a listed, enabled id. */
    private static JsonObject resourceStatus(Req r) throws IOException {
        String type = r.p("type", "");
        String id = r.p("id", "");
        JsonObject item = type.equals("1") ? find(data("templates.json", "templates"), id)
                : type.equals("2") ? find(data("stickers.json", "stickers"), id) : null;
        boolean enabled = item != null && (!item.has("enabled") || item.get("enabled").getAsBoolean());
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("type", type);
        d.addProperty("enabled", enabled ? "1" : "0");
        return ok(d);
    }

    /** data is the list itself (ApiResult<List<StyleTextBean>>); paging fields sit beside it. */
    private static JsonObject styleTexts(Req r) throws IOException {
        String font = new File(BackendServer.setting("font", "DejaVuSans.ttf")).getName();
        JsonArray all = new JsonArray();
        for (JsonElement e : enabled(BackendServer.data("textstyles.json").getAsJsonArray())) {
            JsonObject t = e.getAsJsonObject();
            String id = t.get("textStyleId").getAsString();
            String color = t.get("color").getAsString();
            JsonObject o = new JsonObject();
            o.addProperty("textStyleId", id);
            o.add("unlockType", t.get("unlockType"));
            o.addProperty("preview", r.url(image(160, 80, color, "textstyle-" + id + "-preview")));
            o.addProperty("image", r.url(image(t.get("w").getAsInt(), t.get("h").getAsInt(), color, "textstyle-" + id)));
            o.addProperty("jsonUrl", r.url("files/text/style-" + id + ".json"));
            o.addProperty("fontUrl", r.url("files/font/" + font));
            byte[] json = FileMaker.bytes("files/text/style-" + id + ".json");
            byte[] ttf = FileMaker.bytes("files/font/" + font);
            o.addProperty("jsonMd5", json == null ? "" : FileMaker.md5(json));
            o.addProperty("fontMd5", ttf == null ? "" : FileMaker.md5(ttf));
            all.add(o);
        }
        JsonObject page = page(all, r, 100);
        JsonObject res = ok(page.remove("list"));
        for (Map.Entry<String, JsonElement> e : page.entrySet()) {
            res.add(e.getKey(), e.getValue());
        }
        return res;
    }

    // ---- feedback, events, clicks ----

    private static JsonObject feedback(Req r) throws IOException {
        // the app URL-encodes the text (ContentEncoder) before the form does: decoded once more here
        r.params.put("content", BackendServer.decode(r.p("content", "")));
        String content = r.p("content", "").trim();
        if (content.isEmpty()) {
            return result("2", "content is empty", null);
        }
        JsonObject rec = record(r, "content", "deviceInfo", "appversion", "lang", "pkgname");
        int n = append("feedback.jsonl", rec);
        JsonObject d = new JsonObject();
        d.addProperty("id", String.valueOf(n));
        d.addProperty("total", n);
        String msg = r.lang().startsWith("zh") ? "感谢您的反馈（#" + n + "）" : "Thanks for your feedback (#" + n + ")";
        return result("0", msg, d);
    }

    /** metaJson is the JSON list of StatisticsBean; each is stored with the device and app version. */
    private static JsonObject events(Req r) throws IOException {
        JsonArray events;
        try {
            JsonElement e = new JsonParser().parse(r.p("metaJson", ""));
            events = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
            if (e.isJsonObject()) {
                events.add(e);
            } else if (!e.isJsonArray()) {
                return result("2", "metaJson missing", null);
            }
        } catch (RuntimeException e) {
            return result("2", "metaJson is not JSON", null);
        }
        int total = 0;
        for (JsonElement e : events) {
            JsonObject rec = record(r, "device", "appversion", "osid");
            rec.add("event", e);
            total = append("events.jsonl", rec);
        }
        JsonObject d = new JsonObject();
        d.addProperty("received", events.size());
        d.addProperty("total", total);
        return ok(d);
    }

    /** Unsigned click counter of the stats host: appId is the slot (403 banner, 404 gallery). */
    private static JsonObject click(Req r) throws IOException {
        String slot = r.p("appId", "");
        String event = r.p("eventId", "");
        if (event.isEmpty()) {
            return result("2", "eventId missing", null);
        }
        append("clicks.jsonl", record(r, "appId", "eventId"));
        int count = 0;
        for (JsonObject c : readAll("clicks.jsonl")) {
            count += slot.equals(c.get("appId").getAsString()) && event.equals(c.get("eventId").getAsString()) ? 1 : 0;
        }
        JsonObject d = new JsonObject();
        d.addProperty("appId", slot);
        d.addProperty("eventId", event);
        d.addProperty("count", count);
        return ok(d);
    }

    // ---- Pro product, orders, account binding (camservice hosts) ----

    private static JsonObject proEdition(Req r) throws IOException {
        if (!signOk(r, r.p("appId") + r.p("ts"))) {
            return payResult(1, "sign error");
        }
        JsonObject p = BackendServer.resolve(BackendServer.data("products.json"), r).getAsJsonArray().get(0).getAsJsonObject();
        String currency = p.get("currency").getAsString();
        JsonObject d = new JsonObject();
        d.add("productId", p.get("productId"));
        d.add("title", p.get("title"));
        d.addProperty("price", money(currency, p.get("priceCents").getAsInt()));
        d.addProperty("originPrice", money(currency, p.get("originPriceCents").getAsInt()));
        d.add("paySwitch", p.get("paySwitch"));
        JsonObject o = payResult(0, "ok");
        o.add("data", d);
        return o;
    }

    /**
     * sign = md5(appId + uuid + productId + payType + ts + secret), uuid being the uid sent; the
     * uid is accepted as sent, without dashes, or upper-case. payType 1 Alipay, 2 WeChat, 3 QQ.
     */
    private static JsonObject createOrder(Req r) throws IOException {
        String uid = r.p("uid", "");
        String tail = r.p("productId") + r.p("payType") + r.p("ts");
        boolean ok = false;
        for (String u : new String[] {uid, uid.replace("-", ""), uid.toUpperCase(Locale.ROOT), uid.replace("-", "").toUpperCase(Locale.ROOT)}) {
            ok |= signOk(r, r.p("appId") + u + tail);
        }
        if (!ok) {
            return payResult(1, "sign error");
        }
        JsonObject product = find(BackendServer.data("products.json").getAsJsonArray(), r.p("productId", ""), "productId");
        int payType = r.num("payType", 0);
        if (product == null) {
            return payResult(1, "unknown product " + r.p("productId"));
        }
        if (payType < 1 || payType > 3) {
            return payResult(1, "unsupported payType " + r.p("payType"));
        }
        int cents = product.get("priceCents").getAsInt();
        String orderId = "BS" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format(Locale.US, "%04d", readAll("orders.jsonl").size() + 1);
        JsonObject rec = record(r, "uid", "productId", "payType");
        rec.addProperty("orderId", orderId);
        rec.addProperty("amountCents", cents);
        rec.addProperty("status", "unpaid");
        append("orders.jsonl", rec);
        JsonObject o = payResult(0, "ok");
        o.addProperty("orderId", orderId);
        o.addProperty("amount", String.format(Locale.US, "%.2f", cents / 100.0));
        String nonce = FileMaker.md5(orderId).substring(0, 16);
        String appId = r.p("appId");
        if (payType == 1) {
            String info = "app_id=" + appId + "&out_trade_no=" + orderId + "&total_amount=" + o.get("amount").getAsString()
                    + "&subject=" + product.get("productId").getAsString();
            o.addProperty("orderInfo", info + "&sign=" + FileMaker.md5(info + secret()));
        } else if (payType == 2) {
            o.addProperty("appid", appId);
            o.addProperty("partnerid", "stand-in");
            o.addProperty("prepayid", "wx" + orderId);
            o.addProperty("package", "Sign=WXPay");
            o.addProperty("noncestr", nonce);
            o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.addProperty("sign", FileMaker.md5("wx" + orderId + nonce + secret()));
        } else {
            o.addProperty("appId", appId);
            o.addProperty("bargainorId", "stand-in");
            o.addProperty("nonce", nonce);
            o.addProperty("pubAcc", "");
            o.addProperty("pubAccHint", "");
            o.addProperty("tokenId", "qq" + orderId);
            o.addProperty("sign", FileMaker.md5("qq" + orderId + nonce + secret()));
        }
        return o;
    }

    /**
     * The pay providers' unified order (QQ Wallet on qpay.qq.com, WeChat Pay on api.mch.weixin.qq.com):
     * an XML body signed with the upper-case MD5 of its sorted pairs and key=partner_key, checked with
     * that platform's keys in the app's assets/Pay.xml. The order is stored unpaid and answered with a
     * prepay id made from its number and amount, in a reply signed the same way.
     */
    private static Res unifiedOrder(Req r, String platform) throws IOException {
        Map<String, String> keys = payKeys(platform);
        Map<String, String> order = new TreeMap<>();
        Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(r.body);
        while (m.find()) {
            order.put(m.group(1), m.group(2));
        }
        String sign = order.remove("sign");
        Map<String, String> answer = new TreeMap<>();
        if (!keys.get("partner_id").equals(order.get("mch_id")) || !providerSign(order, keys).equals(sign)) {
            answer.put("return_code", "FAIL");
            answer.put("return_msg", "sign error");
        } else {
            String prepayId = (platform.equals("QPay") ? "qp" : "wx")
                    + FileMaker.md5(order.get("out_trade_no") + "/" + order.get("total_fee")).substring(0, 24);
            JsonObject rec = record(r);
            rec.addProperty("orderId", order.get("out_trade_no"));
            rec.addProperty("amountCents", Integer.parseInt(order.get("total_fee")));
            rec.addProperty("status", "unpaid");
            rec.addProperty("prepayId", prepayId);
            append("orders.jsonl", rec);
            answer.put("return_code", "SUCCESS");
            answer.put("return_msg", "OK");
            answer.put("result_code", "SUCCESS");
            answer.put("appid", keys.get("app_id"));
            answer.put("mch_id", order.get("mch_id"));
            answer.put("nonce_str", FileMaker.md5(prepayId).substring(0, 16));
            answer.put("prepay_id", prepayId);
            answer.put("trade_type", order.get("trade_type"));
            answer.put("sign", providerSign(answer, keys));
        }
        // WeChat Pay wraps each value of its XML reply in CDATA; this reply writes the values as
        // plain text.
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : answer.entrySet()) {
            xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        }
        return new Res(200, "text/xml; charset=utf-8", xml.append("</xml>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String providerSign(Map<String, String> pairs, Map<String, String> keys) {
        StringBuilder b = new StringBuilder();
        // Every pair is signed here, including pairs with empty values, whereas WeChat Pay leaves
        // pairs with empty values out of the string it signs.
        for (Map.Entry<String, String> e : pairs.entrySet()) {
            b.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return FileMaker.md5(b + "key=" + keys.get("partner_key")).toUpperCase(Locale.ROOT);
    }

    /** The attributes of one platform's element in the app's Pay.xml (setting "pay"). */
    private static Map<String, String> payKeys(String platform) throws IOException {
        try {
            Element e = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(BackendServer.setting("pay", "src/main/assets/Pay.xml"))).getElementsByTagName(platform).item(0);
            Map<String, String> keys = new HashMap<>();
            for (int i = 0; i < e.getAttributes().getLength(); i++) {
                keys.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
            }
            return keys;
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    /** A Google Play purchase report; a repeated orderId is answered "duplicate" and not stored again. */
    private static JsonObject postOrder(Req r) throws IOException {
        if (!signOk(r, r.p("appId") + r.p("ts"))) {
            return payResult(1, "sign error");
        }
        String orderId = r.p("orderId", "");
        if (orderId.isEmpty()) {
            return payResult(1, "orderId missing");
        }
        boolean seen = false;
        for (JsonObject o : readAll("gp-orders.jsonl")) {
            seen |= orderId.equals(o.get("orderId").getAsString());
        }
        if (!seen) {
            append("gp-orders.jsonl", record(r, "orderId", "productId", "purchaseTime", "uid"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("orderId", orderId);
        d.addProperty("status", seen ? "duplicate" : "recorded");
        JsonObject o = payResult(0, "ok");
        o.add("data", d);
        return o;
    }

    /**
     * sign = md5(appId + uid + pid + puid + ts + secret) (a missing value counts as "null", as the
     * app's string concatenation gives). isBind "1" = puid bound to this uid, "2" = bound to
     * another uid, "3" = not bound.
     */
    private static JsonObject bindInfo(Req r) throws IOException {
        if (!signOk(r, r.p("appId") + r.p("uid") + r.p("pid") + r.p("puid") + r.p("ts"))) {
            return payResult(1, "sign error");
        }
        JsonObject account = find(BackendServer.data("accounts.json").getAsJsonArray(), r.p("puid", ""), "puid");
        String boundUid = account == null ? "" : account.get("uid").getAsString();
        String isBind = account == null ? "3" : boundUid.equals(r.p("uid")) ? "1" : "2";
        JsonObject d = new JsonObject();
        d.addProperty("isBind", isBind);
        d.addProperty("binded", boundUid);
        d.addProperty("retcode", "0");
        d.addProperty("msg", isBind.equals("1") ? "bound" : isBind.equals("2") ? "bound to another device" : "not bound");
        JsonObject o = payResult(0, "ok");
        o.add("data", d);
        return o;
    }

    // ---- helpers ----

    private static JsonArray data(String file, String key) throws IOException {
        return BackendServer.data(file).getAsJsonObject().getAsJsonArray(key);
    }

    /** Items without "enabled": false, with that flag dropped. */
    private static JsonArray enabled(JsonArray a) {
        JsonArray out = new JsonArray();
        if (a != null) {
            for (JsonElement e : a) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                JsonElement flag = o.remove("enabled");
                if (flag == null || flag.getAsBoolean()) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    private static JsonObject find(JsonArray a, String id) {
        return find(a, id, "id");
    }

    private static JsonObject find(JsonArray a, String id, String key) {
        for (JsonElement e : a) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String newestId(JsonArray a) {
        long max = 0;
        for (JsonElement e : a) {
            max = Math.max(max, Long.parseLong(e.getAsJsonObject().get("id").getAsString()));
        }
        return String.valueOf(max);
    }

    private static JsonObject idObject(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    /** index is the 1-based page, count its size (1..500). */
    private static JsonObject page(JsonArray all, Req r, int defCount) {
        int count = Math.max(1, Math.min(500, r.num("count", defCount)));
        long index = Math.max(1, r.num("index", 1));
        JsonArray list = new JsonArray();
        for (long i = (index - 1) * count; i < Math.min(all.size(), index * count); i++) {
            list.add(all.get((int) i));
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("index", index);
        d.addProperty("count", count);
        d.addProperty("total", all.size());
        d.addProperty("hasMore", index * count < all.size());
        return d;
    }

    private static String image(int w, int h, String color, String name) {
        return "files/img/" + w + "x" + h + "/" + color + "/" + name + ".png";
    }

    private static String money(String currency, int cents) {
        return currency + String.format(Locale.US, "%.2f", cents / 100.0);
    }

    /** Dotted versions compared number by number; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static JsonObject record(Req r, String... keys) {
        JsonObject o = new JsonObject();
        o.addProperty("time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
        o.addProperty("host", r.host);
        for (String k : keys) {
            if (r.p(k) != null) {
                o.addProperty(k, r.p(k));
            }
        }
        return o;
    }

    /** Appends one JSON line to a store file and returns how many lines it now holds. */
    private static synchronized int append(String name, JsonObject rec) throws IOException {
        File f = new File(BackendServer.storeDir(), name);
        Files.write(f.toPath(), (BackendServer.GSON.toJson(rec) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return readAll(name).size();
    }

    private static synchronized List<JsonObject> readAll(String name) throws IOException {
        File f = new File(BackendServer.storeDir(), name);
        List<JsonObject> out = new ArrayList<>();
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    out.add(new JsonParser().parse(line).getAsJsonObject());
                }
            }
        }
        return out;
    }
}
