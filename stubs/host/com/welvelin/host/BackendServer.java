/*
 * Stand-in for the app's backend: the API at GlobalConfig.BASE_URL + "/api/...", the storage host the
 * upload SDK posts its form uploads to (when its zone is this host:port) and the download host of
 * CommonUtils.getAssetUri (BASE_URL + "/files/<key>"). It works on its own data, in memory: users
 * with SMS codes (printed to stdout instead of texted), tokens, templates, logos, a font, uploads.
 * Replies are the app's beans as JSON; errors a BadModel with a non-200 status.
 */
package com.welvelin.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welvelin.android.bean.BadModel;
import com.welvelin.android.bean.FontInfo;
import com.welvelin.android.bean.IconBean;
import com.welvelin.android.bean.SmsBean;
import com.welvelin.android.bean.TemplateCate;
import com.welvelin.android.bean.TemplateDetails;
import com.welvelin.android.bean.TemplateInfo;
import com.welvelin.android.bean.Token;
import com.welvelin.android.bean.UserInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {

    /** An SMS code is good for ten minutes and for one login. */
    private static final long SMS_CODE_LIFETIME_MS = 10 * 60 * 1000;
    /** Upload tokens are good for an hour; the app reads the lifetime from Token.last_time. */
    private static final int UPLOAD_TOKEN_LIFETIME_S = 3600;
    /** Pixels per template unit (mm) in the generated preview pictures. */
    private static final int PREVIEW_SCALE = 8;

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    // Signs the upload tokens; new on every start, so tokens of an earlier run are refused.
    private final byte[] uploadSecret = new byte[20];

    private final Map<String, String[]> smsCodes = new HashMap<>();      // phone -> {code, expiry ms}
    private final Map<String, UserInfo> usersByLogin = new HashMap<>();  // "phone:.." or "openid:.."
    private final Map<String, UserInfo> usersByToken = new HashMap<>();
    // Templates as stored: template_id, name, preview, public, fork_from, owner (user_id, 0 for
    // the seeded public ones), cate_id, tag and data (the canvas JSON exactly as the app sent it).
    private final Map<String, JsonObject> templates = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<TemplateCate> templateCates = new ArrayList<>();
    private final List<TemplateCate> logoCates = new ArrayList<>();
    private final Map<String, List<IconBean>> logos = new HashMap<>();   // sub-category id -> icons
    private final List<FontInfo> fonts = new ArrayList<>();
    private int nextUserId = 1;
    private int nextTemplateId = 1001;

    /** An error reply: becomes a BadModel body with this status. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private BackendServer(int port) throws IOException {
        random.nextBytes(uploadSecret);
        seed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // No executor: one dispatcher thread handles the requests one after another, so the maps
        // above need no locking.
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server on port (0 = any free port) and returns it running. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        // The server's dispatcher thread keeps the process alive after main returns.
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String route = ex.getRequestMethod() + " " + path;
        boolean upload = route.equals("POST /");
        try {
            byte[] body = readAll(ex.getRequestBody());
            Map<String, Object> p = params(ex, body);
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
                byte[] data = files.get(path.substring("/files/".length()));
                if (data == null) {
                    throw new Fail(404, "No such file");
                }
                send(ex, 200, contentType(path, data), data);
                return;
            }
            Object reply;
            switch (upload ? "upload" : route) {
                case "POST /api/user/sms": reply = sms(p); break;
                case "POST /api/user/login": reply = login(p); break;
                case "POST /api/user/signin": reply = signin(p); break;
                case "GET /api/template/mine": reply = mine(user(ex, true)); break;
                case "GET /api/template": reply = web(find(str(p, "template_id"), user(ex, false), false)); break;
                case "GET /api/template/tag": reply = byTag(str(p, "tag"), user(ex, false)); break;
                case "GET /api/template/list": reply = list(str(p, "cate_id"), user(ex, false)); break;
                case "GET /api/template/cates": reply = templateCates; break;
                case "GET /api/template/fork": reply = fork(str(p, "template_id"), user(ex, true)); break;
                case "DELETE /api/template/delete": reply = delete(str(p, "template_id"), user(ex, true)); break;
                case "POST /api/template/create": reply = save(null, json(body), user(ex, true)); break;
                case "PUT /api/template/update": reply = save(str(p, "template_id"), json(body), user(ex, true)); break;
                case "GET /api/logo/cates": reply = logoCates; break;
                case "GET /api/logo/list": reply = logoList(str(p, "cate_id")); break;
                case "GET /api/font/list": reply = fonts; break;
                case "GET /api/image/token": reply = uploadToken(); break;
                case "upload": reply = upload(p); break;
                default: throw new Fail(404, "No such API: " + route);
            }
            if (upload) {
                // The upload SDK treats a 200 reply as done only with a request id or a JSON body.
                ex.getResponseHeaders().set("X-Reqid", Long.toHexString(random.nextLong()));
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            int status = e instanceof Fail ? ((Fail) e).status : 500;
            if (!(e instanceof Fail)) {
                e.printStackTrace();
            }
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            Object error;
            if (upload) {
                // The upload SDK reads the storage service's own error shape.
                JsonObject o = new JsonObject();
                o.addProperty("error", message);
                error = o;
            } else {
                BadModel bad = new BadModel();
                bad.type = "error";
                bad.status = status;
                bad.code = status;
                bad.name = status == 401 ? "Unauthorized" : status == 403 ? "Forbidden"
                        : status == 404 ? "NotFound" : status == 400 ? "BadRequest" : "ServerError";
                bad.message = message;
                error = bad;
            }
            send(ex, status, "application/json; charset=utf-8", gson.toJson(error).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private SmsBean sms(Map<String, Object> p) {
        String phone = str(p, "phone");
        if (phone.isEmpty()) {
            throw new Fail(400, "Please enter a phone number");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_CODE_LIFETIME_MS)});
        System.out.println("SMS code for " + phone + ": " + code);
        SmsBean bean = new SmsBean();
        bean.last = 60;   // seconds the app waits before it offers to send another code
        return bean;
    }

    private UserInfo login(Map<String, Object> p) {
        String phone = str(p, "phone");
        String[] sent = smsCodes.get(phone);
        if (sent == null || !sent[0].equals(str(p, "code")) || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
            throw new Fail(400, "Wrong or expired verification code");
        }
        smsCodes.remove(phone);
        UserInfo user = usersByLogin.get("phone:" + phone);
        if (user == null) {
            user = newUser("phone:" + phone);
            user.nickname = phone;
        }
        return withNewToken(user);
    }

    /** Sign-in with a third-party profile: the openid names the user, the rest is kept up to date. */
    private UserInfo signin(Map<String, Object> p) {
        String openid = str(p, "openid");
        if (openid.isEmpty() || openid.equals("null")) {
            throw new Fail(400, "Sign-in failed: no account id");
        }
        UserInfo user = usersByLogin.get("openid:" + openid);
        if (user == null) {
            user = newUser("openid:" + openid);
            user.openid = openid;
        }
        // The app sends "" + value, so a field it does not have arrives as "null".
        user.nickname = profile(p, "nickname");
        user.avatar = profile(p, "avatar");
        user.country = profile(p, "country");
        user.province = profile(p, "province");
        user.city = profile(p, "city");
        try {
            user.gender = Integer.parseInt(str(p, "gender"));
        } catch (NumberFormatException e) {
            user.gender = 0;
        }
        return withNewToken(user);
    }

    private static String profile(Map<String, Object> p, String name) {
        String value = str(p, name);
        return value.isEmpty() || value.equals("null") ? null : value;
    }

    private UserInfo newUser(String login) {
        UserInfo user = new UserInfo();
        user.user_id = nextUserId++;
        usersByLogin.put(login, user);
        return user;
    }

    /** Every login gets its own token; earlier ones stay valid (other devices). */
    private UserInfo withNewToken(UserInfo user) {
        user.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        usersByToken.put(user.token, user);
        return user;
    }

    /** The user the request's token header names; null or a 401 when there is none. */
    private UserInfo user(HttpExchange ex, boolean required) {
        String token = ex.getRequestHeaders().getFirst("token");
        UserInfo user = token == null ? null : usersByToken.get(token);
        if (user == null && required) {
            throw new Fail(401, token == null ? "Please sign in first" : "Your sign-in has expired, please sign in again");
        }
        return user;
    }

    private boolean owns(UserInfo user, JsonObject t) {
        return user != null && t.get("owner").getAsInt() == user.user_id;
    }

    /** A template the user may read (public or their own) or, with write, change (their own). */
    private JsonObject find(String id, UserInfo user, boolean write) {
        JsonObject t = templates.get(id);
        if (t == null) {
            throw new Fail(404, "Template not found");
        }
        if (!owns(user, t) && (write || t.get("public").getAsInt() != 1)) {
            throw new Fail(403, write ? "You can only change your own templates" : "This template is not yours");
        }
        return t;
    }

    /** List entry; data stays null (the stored items do not fit Template.Canvas's field types). */
    private TemplateInfo info(JsonObject t, UserInfo user) {
        TemplateInfo info = new TemplateInfo();
        info.template_id = t.get("template_id").getAsString();
        info.name = opt(t, "name");
        info.preview = opt(t, "preview");
        info.fork_from = opt(t, "fork_from");
        info.publicX = t.get("public").getAsInt();
        JsonObject data = t.getAsJsonObject("data");
        info.width = (int) num(data, "width");
        info.height = (int) num(data, "height");
        info.locked = data.has("locked") && data.get("locked").getAsBoolean() ? 1 : 0;
        info.self_created = owns(user, t) && info.fork_from == null;
        for (JsonObject other : templates.values()) {
            if (owns(user, other) && info.template_id.equals(opt(other, "fork_from"))) {
                info.forked = true;
            }
        }
        return info;
    }

    /** The WebTemplate shape: name, preview, template_id, fork_from and data as stored. */
    private static JsonObject web(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"name", "preview", "template_id", "fork_from", "data"}) {
            if (t.has(key)) {
                o.add(key, t.get(key));
            }
        }
        return o;
    }

    private List<TemplateInfo> mine(UserInfo user) {
        List<TemplateInfo> list = new ArrayList<>();
        for (JsonObject t : templates.values()) {
            if (owns(user, t)) {
                list.add(info(t, user));
            }
        }
        return list;
    }

    /** A scanned code finds the template that carries it as its tag, or by its template_id. */
    private JsonObject byTag(String tag, UserInfo user) {
        for (JsonObject t : templates.values()) {
            if ((tag.equals(opt(t, "tag")) || tag.equals(opt(t, "template_id")))
                    && (t.get("public").getAsInt() == 1 || owns(user, t))) {
                return web(t);
            }
        }
        throw new Fail(404, "No template found for this code");
    }

    /** Public templates of a sub-category, or of all sub-categories of a top category. */
    private TemplateDetails list(String cateId, UserInfo user) {
        TemplateDetails details = new TemplateDetails();
        details.templates = new ArrayList<>();
        for (JsonObject t : templates.values()) {
            String cate = opt(t, "cate_id");
            if (t.get("public").getAsInt() == 1 && cate != null
                    && (cate.equals(cateId) || cateId.equals(parentOf(cate)))) {
                details.templates.add(info(t, user));
            }
        }
        // Everything goes out as one page.
        details._pageinfo = new TemplateDetails.PageinfoBean();
        details._pageinfo.total = details.templates.size();
        details._pageinfo.pages = 1;
        details._pageinfo.page = 1;
        return details;
    }

    private String parentOf(String cateId) {
        for (TemplateCate cate : templateCates) {
            for (TemplateCate.SonsBean son : cate.sons) {
                if (son.cate_id.equals(cateId)) {
                    return cate.cate_id;
                }
            }
        }
        return null;
    }

    /** Copies a public template into the user's own templates. */
    private TemplateInfo fork(String id, UserInfo user) {
        JsonObject source = templates.get(id);
        if (source == null || source.get("public").getAsInt() != 1) {
            throw new Fail(404, "Template not found");
        }
        JsonObject copy = newTemplate(opt(source, "name"), opt(source, "preview"), 0, user.user_id,
                source.getAsJsonObject("data").deepCopy());
        copy.addProperty("fork_from", id);
        return info(copy, user);
    }

    private TemplateInfo delete(String id, UserInfo user) {
        JsonObject t = find(id, user, true);
        TemplateInfo info = info(t, user);
        templates.remove(id);
        return info;
    }

    /** Create (id null) or update: body {preview, name, public, data} as DrawTemplateActivity sends it. */
    private TemplateInfo save(String id, JsonObject body, UserInfo user) {
        if (body == null || !body.has("data") || !body.get("data").isJsonObject()) {
            throw new Fail(400, "The template has no data");
        }
        int isPublic = body.has("public") ? body.get("public").getAsInt() : 0;
        JsonObject t;
        if (id == null) {
            t = newTemplate(opt(body, "name"), opt(body, "preview"), isPublic, user.user_id, body.getAsJsonObject("data"));
        } else {
            t = find(id, user, true);
            t.addProperty("name", opt(body, "name"));
            t.addProperty("preview", opt(body, "preview"));
            t.addProperty("public", isPublic);
            t.add("data", body.getAsJsonObject("data"));
        }
        return info(t, user);
    }

    private JsonObject newTemplate(String name, String preview, int isPublic, int owner, JsonObject data) {
        JsonObject t = new JsonObject();
        String id = String.valueOf(nextTemplateId++);
        t.addProperty("template_id", id);
        t.addProperty("name", name);
        t.addProperty("preview", preview);
        t.addProperty("public", isPublic);
        t.addProperty("owner", owner);
        t.add("data", data);
        templates.put(id, t);
        return t;
    }

    private List<IconBean> logoList(String cateId) {
        List<IconBean> list = new ArrayList<>();
        for (Map.Entry<String, List<IconBean>> e : logos.entrySet()) {
            if (e.getKey().equals(cateId) || e.getKey().startsWith(cateId + ".")) {
                list.addAll(e.getValue());
            }
        }
        return list;
    }

    /** Upload token in the form the upload SDK parses: access key, signature, Base64 policy. */
    private Token uploadToken() throws Exception {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "welvelin");
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + UPLOAD_TOKEN_LIFETIME_S);
        String encoded = b64(gson.toJson(policy).getBytes(StandardCharsets.UTF_8));
        Token token = new Token();
        token.token = "welvelin:" + sign(encoded) + ":" + encoded;
        token.last_time = UPLOAD_TOKEN_LIFETIME_S;
        return token;
    }

    private String sign(String encodedPolicy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(uploadSecret, "HmacSHA1"));
        return b64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
    }

    /** The SDK's form upload: multipart fields token, key (optional) and file. */
    private JsonObject upload(Map<String, Object> p) throws Exception {
        String[] token = str(p, "token").split(":");
        if (token.length != 3 || !sign(token[2]).equals(token[1])) {
            throw new Fail(401, "invalid upload token");
        }
        JsonObject policy = json(Base64.getUrlDecoder().decode(token[2]));
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            throw new Fail(401, "expired upload token");
        }
        if (!(p.get("file") instanceof byte[])) {
            throw new Fail(400, "no file");
        }
        byte[] data = (byte[]) p.get("file");
        String hash = hash(data);
        String key = str(p, "key").isEmpty() ? hash : str(p, "key");
        files.put(key, data);
        JsonObject reply = new JsonObject();
        reply.addProperty("key", key);
        reply.addProperty("hash", hash);
        return reply;
    }

    private static String contentType(String path, byte[] data) throws IOException {
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
        return type != null ? type : path.endsWith(".ttf") ? "font/ttf" : "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Query string, url-encoded form and multipart form fields (file parts as byte[]). */
    private static Map<String, Object> params(HttpExchange ex, byte[] body) throws IOException {
        Map<String, Object> p = new HashMap<>();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) {
            return p;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), p);
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
            parseMultipart(body, "--" + boundary, p);
        }
        return p;
    }

    private static void parseUrlEncoded(String s, Map<String, Object> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> p) {
        // ISO-8859-1 maps bytes to chars one to one, so file parts survive the round trip.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            String name = headersEnd < 0 ? null : headerParam(part.substring(0, headersEnd), "name");
            if (name != null) {
                // The part ends with the CRLF before the next boundary.
                byte[] data = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                p.put(name, headerParam(part.substring(0, headersEnd), "filename") != null ? data : new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerParam(String headers, String param) {
        for (String part : headers.split("[;\r\n]")) {
            part = part.trim();
            if (part.startsWith(param + "=")) {
                return part.substring(param.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static String str(Map<String, Object> p, String name) {
        Object value = p.get(name);
        return value instanceof String ? ((String) value).trim() : "";
    }

    private static JsonObject json(byte[] body) {
        try {
            JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            throw new Fail(400, "The request body is not JSON");
        }
    }

    private static String opt(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** Content hash in the storage service's style: url-safe Base64 of 0x16 + SHA-1. */
    private static String hash(byte[] data) throws Exception {
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] tagged = new byte[sha1.length + 1];
        tagged[0] = 0x16;
        System.arraycopy(sha1, 0, tagged, 1, sha1.length);
        return b64(tagged);
    }

    private void seed() {
        try {
            seedLogos();
            seedTemplates();
            File font = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
            if (font.exists()) {
                byte[] data = Files.readAllBytes(font.toPath());
                FontInfo info = new FontInfo();
                info.name = "DejaVu Sans";
                info.name_en = "DejaVu Sans";
                info.key = "fonts/DejaVuSans.ttf";
                info.hash = hash(data);
                files.put(info.key, data);
                fonts.add(info);
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed data", e);
        }
    }

    /**
     * Categories from {id, name, sub id, sub name, ...} rows. Logo categories (IconCategory) have the
     * same JSON shape: sub-categories carry no sons, which makes them leaves there.
     */
    private static List<TemplateCate> cates(String[][] rows) {
        List<TemplateCate> list = new ArrayList<>();
        for (String[] row : rows) {
            TemplateCate cate = new TemplateCate();
            cate.cate_id = row[0];
            cate.name = row[1];
            cate.parent_id = "0";
            cate.sons = new ArrayList<>();
            for (int i = 2; i < row.length; i += 2) {
                TemplateCate.SonsBean son = new TemplateCate.SonsBean();
                son.cate_id = row[i];
                son.name = row[i + 1];
                son.parent_id = row[0];
                cate.sons.add(son);
            }
            list.add(cate);
        }
        return list;
    }

    /** Two logo categories with sub-categories; each icon a generated PNG of one solid shape. */
    private void seedLogos() throws IOException {
        logoCates.addAll(cates(new String[][]{{"1", "Shapes", "1.1", "Basic", "1.2", "Outlines"}, {"2", "Signs", "2.1", "Handling"}}));
        for (String cateId : new String[]{"1.1", "1.2", "2.1"}) {
            logos.put(cateId, new ArrayList<IconBean>());
        }
        Polygon triangle = new Polygon(new int[]{48, 90, 6}, new int[]{6, 88, 88}, 3);
        Polygon arrow = new Polygon(new int[]{48, 88, 64, 64, 32, 32, 8}, new int[]{6, 46, 46, 90, 90, 46, 46}, 7);
        logo("1.1", "circle", new Ellipse2D.Double(6, 6, 84, 84), true);
        logo("1.1", "square", new Rectangle2D.Double(8, 8, 80, 80), true);
        logo("1.1", "triangle", triangle, true);
        logo("1.2", "ring", new Ellipse2D.Double(10, 10, 76, 76), false);
        logo("1.2", "frame", new Rectangle2D.Double(10, 10, 76, 76), false);
        logo("2.1", "this-side-up", arrow, true);
        logo("2.1", "keep-dry", new Ellipse2D.Double(18, 30, 60, 60), true);
    }

    private void logo(String cateId, String name, Shape shape, boolean filled) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(10));
        if (filled) {
            g.fill(shape);
        } else {
            g.draw(shape);
        }
        g.dispose();
        IconBean icon = new IconBean();
        icon.name = name;
        icon.key = "logos/" + name + ".png";
        files.put(icon.key, png(image));
        logos.get(cateId).add(icon);
    }

    /** Template categories with sub-categories, and public templates using every element type. */
    private void seedTemplates() throws IOException {
        templateCates.addAll(cates(new String[][]{{"1", "Retail", "11", "Price tags", "12", "Product labels"},
                {"2", "Office", "21", "Asset tags", "22", "Folders"}, {"3", "Logistics", "31", "Shipping", "32", "Storage"}}));
        publicTemplate("11", "Price tag", "6901234567892", 40, 30,
                text("center", "2", 36, "4", "Fresh Apples", 3.5),
                text("2", "7", 20, "6", "$ 2.99", 5),
                item("barcode", "center", "15", 34, "12", "mode", "ean13", "textPosition", "below", "fontSize", 2.5,
                        "text", text("0", "0", 34, "3", "6901234567892", 2.5)),
                item("line", "2", "13.5", 36, "0.5", "dash", 5, "borderWidth", 0.3));
        publicTemplate("12", "Product label", "WL-PRODUCT-001", 50, 30,
                text("2", "2", 30, "4", "Herbal Tea 250 g", 3),
                item("time", "2", "8", 30, "4", "dayFormatter", "yyyy-MM-dd", "timeFormatter", "HH:mm", "fontSize", 3, "align", "left"),
                item("qrcode", "32", "4", 16, "16", "text", "WL-PRODUCT-001", "correctionLevel", "M"),
                item("image", "4", "15", 12, "12", "image", "logos/circle.png", "isLogo", true, "threshold", 128));
        publicTemplate("21", "Asset tag", "WL-ASSET-0042", 50, 25,
                item("shape", "1", "1", 48, "23", "shape", "3", "borderWidth", 0.4),
                text("4", "4", 28, "4", "Property of IT", 3),
                text("4", "12", 28, "4", "No. 0042", 3),
                item("qrcode", "32", "4", 16, "16", "text", "WL-ASSET-0042", "correctionLevel", "H"));
        publicTemplate("22", "Folder index", "WL-FOLDER-2024", 60, 40,
                text("center", "2", 56, "5", "Invoices 2024", 4),
                // Cell sizes and styles are left to the editor's defaults for a 2 x 2 table.
                item("table", "center", "10", 50, "24", "rows", 2, "columns", 2, "borderWidth", 0.4,
                        "texts", new String[]{"Jan", "Feb", "Mar", "Apr"}));
        publicTemplate("31", "Shipping label", "9876543210", 60, 40,
                text("2", "2", 40, "4", "To: Sample Street 1", 3),
                text("2", "7", 40, "4", "12345 Sample City", 3),
                item("image", "46", "2", 12, "12", "image", "logos/this-side-up.png", "isLogo", true, "threshold", 128),
                item("line", "2", "15", 56, "0.5", "dash", 5, "style", 1, "borderWidth", 0.3),
                item("barcode", "center", "18", 50, "16", "mode", "code128", "textPosition", "below", "fontSize", 2.5,
                        "text", text("0", "0", 50, "3", "9876543210", 2.5)),
                item("shape", "1", "1", 58, "38", "shape", "3", "borderWidth", 0.4));
        publicTemplate("32", "Shelf bin", "WL-BIN-A-07", 40, 30,
                text("center", "3", 36, "8", "A-07", 7),
                item("time", "center", "13", 36, "4", "dayFormatter", "dd.MM.yyyy", "timeFormatter", "", "fontSize", 3, "align", "center"),
                item("qrcode", "center", "18", 11, "11", "text", "WL-BIN-A-07", "correctionLevel", "M"));
    }

    private void publicTemplate(String cateId, String name, String tag, int width, int height, JsonObject... items) throws IOException {
        JsonObject data = new JsonObject();
        // Settings left out take their defaults (0, false, none) in WebTemplate.DataBean.
        data.addProperty("width", width);
        data.addProperty("height", height);
        data.addProperty("gap", 3);
        data.addProperty("pageIntervalType", "gap");
        data.addProperty("printSpeed", 3);
        data.addProperty("printConcentration", 8);
        data.add("items", gson.toJsonTree(items));
        JsonObject t = newTemplate(name, null, 1, 0, data);
        String id = t.get("template_id").getAsString();
        t.addProperty("preview", "previews/" + id + ".png");
        t.addProperty("cate_id", cateId);
        t.addProperty("tag", tag);
        files.put("previews/" + id + ".png", png(preview(data)));
    }

    /**
     * An element as StickerHelper.convert writes it: position and size in label units (mm), x and y
     * a number or "center", then more key/value pairs. A barcode's caption is a nested text item;
     * shape "3" is the rectangle; a line with style 0 is solid.
     */
    private static JsonObject item(String type, String x, String y, double width, String height, Object... more) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("x", x);
        o.addProperty("y", y);
        o.addProperty("width", width);
        o.addProperty("height", height);
        for (int i = 0; i < more.length; i += 2) {
            o.add((String) more[i], new Gson().toJsonTree(more[i + 1]));
        }
        return o;
    }

    private static JsonObject text(String x, String y, double width, String height, String text, double fontSize) {
        return item("text", x, y, width, height, "text", text, "fontSize", fontSize, "align", "center".equals(x) ? "center" : "left");
    }

    /** A rough picture of the label for its list card: each element drawn plainly in place. */
    private BufferedImage preview(JsonObject data) throws IOException {
        int s = PREVIEW_SCALE;
        int w = (int) num(data, "width") * s, h = (int) num(data, "height") * s;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        for (JsonElement element : data.getAsJsonArray("items")) {
            JsonObject o = element.getAsJsonObject();
            int iw = (int) (num(o, "width") * s), ih = (int) (Double.parseDouble(opt(o, "height")) * s);
            int x = "center".equals(opt(o, "x")) ? (w - iw) / 2 : (int) (Double.parseDouble(opt(o, "x")) * s);
            int y = "center".equals(opt(o, "y")) ? (h - ih) / 2 : (int) (Double.parseDouble(opt(o, "y")) * s);
            String type = opt(o, "type");
            g.setStroke(new BasicStroke(Math.max(1f, (float) num(o, "borderWidth") * s)));
            if ("text".equals(type) || "time".equals(type)) {
                String text = !"time".equals(type) ? opt(o, "text")
                        : new SimpleDateFormat((opt(o, "dayFormatter") + "  " + opt(o, "timeFormatter")).trim()).format(new Date());
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round((float) num(o, "fontSize") * s)));
                int tw = g.getFontMetrics().stringWidth(text);
                g.drawString(text, "center".equals(opt(o, "align")) ? x + (iw - tw) / 2 : x, y + g.getFontMetrics().getAscent());
            } else if ("barcode".equals(type)) {
                String code = o.getAsJsonObject("text").get("text").getAsString();
                Random bars = new Random(code.hashCode());
                for (int bx = x; bx < x + iw - 4; bx += 4) {
                    g.fillRect(bx, y, 1 + bars.nextInt(3), ih * 3 / 4);
                }
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, ih / 5));
                g.drawString(code, x + (iw - g.getFontMetrics().stringWidth(code)) / 2, y + ih);
            } else if ("qrcode".equals(type)) {
                // 21 x 21 modules: three finder squares, the rest drawn from the content's hash.
                int cell = Math.max(1, iw / 21);
                Random modules = new Random(opt(o, "text").hashCode());
                for (int i = 0; i < 21 * 21; i++) {
                    int row = i / 21, col = i % 21;
                    if (!(row < 8 && (col < 8 || col > 12) || row > 12 && col < 8) && modules.nextBoolean()) {
                        g.fillRect(x + col * cell, y + row * cell, cell, cell);
                    }
                }
                for (int[] c : new int[][]{{0, 0}, {14, 0}, {0, 14}}) {
                    for (int k = 0; k < 3; k++) {
                        g.setColor(k == 1 ? Color.WHITE : Color.BLACK);
                        g.fillRect(x + (c[0] + k) * cell, y + (c[1] + k) * cell, (7 - 2 * k) * cell, (7 - 2 * k) * cell);
                    }
                }
            } else if ("line".equals(type)) {
                g.drawLine(x, y, x + iw, y);
            } else if ("shape".equals(type)) {
                g.drawRect(x, y, iw, ih);
            } else if ("table".equals(type)) {
                g.drawRect(x, y, iw, ih);
                g.drawLine(x + iw / 2, y, x + iw / 2, y + ih);
                g.drawLine(x, y + ih / 2, x + iw, y + ih / 2);
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, ih / 5));
                JsonArray texts = o.getAsJsonArray("texts");
                for (int i = 0; i < texts.size() && i < 4; i++) {
                    g.drawString(texts.get(i).getAsString(), x + (i % 2) * iw / 2 + s, y + (i / 2) * ih / 2 + ih / 3);
                }
            } else if ("image".equals(type)) {
                g.drawImage(ImageIO.read(new ByteArrayInputStream(files.get(opt(o, "image")))), x, y, iw, ih, null);
            }
        }
        g.dispose();
        return image;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
