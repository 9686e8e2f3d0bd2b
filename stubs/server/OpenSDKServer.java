// Stand-in for the OpenSDK server (the real one can't be had): a small working HTTP server on 127.0.0.1 with state in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;
import java.util.regex.Pattern;

/**
 * Serves the SDK's calls (the protocol of the SDK's ApiClient): decrypts the RSA-encrypted parameters,
 * keeps accounts, mail codes, tokens and orders in memory, and answers in the client's JSON shapes.
 */
public class OpenSDKServer {
    /** X.509 public key (Base64) the app must be configured with. */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCb+bITM7jlbEknPS6Dm5YFY3YOH4bxxgSxwFqT1RvZ8Bgqj58R8wyCXdfT"
            + "iShVyi1gfkniJQL3+MKlWQhRGmKIYmV2ICrl9b7/AbwHs08kCSejXeVc07Uyk0aR+/uDbiy2ghWhFPA6DEhJGv1SqS/9f03V"
            + "RdnDyxixwturvhbiwwIDAQAB";
    /** PKCS#8 private key (Base64) matching PUBLIC_KEY. */
    private static final String PRIVATE_KEY = "MIICfFIOHMPPRadviwhU3f7OMQAFHFYLYr2yprHcMlZTZoLNKSe8yxLqyBRiUDp2ViXgdiUbdi3qgeJDEFSOOoPSE7jtYBoB"
            + "nxHzRRPv73ZRTBTCJKV+LzJxFwa9qjMOFLMhAelqRHVvWdM5rx9GeVunVkLRO7Dd4DbMuAWGUdT4+5SaWPsMNuBO9FrEJCyz"
            + "/VKpL/9/XnMB1yZRFAMD72s+HjLPLuIMSZQBrMO9pPijbdtH/6jaUhFsIr1jNhdwmy/cgXAFG0bkUPsceE7YmUh/+4CUHNlZ"
            + "f2eHooJeHSPNKCDIVuAVj/m3H7/QzH3xjRKAB/7cUyqpIYhDhXVaI1kbfRcuC95bV0v1w00r1cqh+YSk8MjXSCA9ZwrxdmHj"
            + "PwgYJUABxn64AprL9IEZWUHrDkkLDX6k8VvOl4QlIg99CCmj5Y38NmyvMDbaN4cj0XKnKoC22T8rC03gb1mQvWhGfKbxOIcB"
            + "Fuj+/LeaJ5ZNVKIwdcYjffEvoOkEEBKjxQ7Nh/MrebHql6QaZo3SEjAZERLJyLRYTS3pVvI3X6NUZJiB/g61YtAlvjqCDp/R"
            + "O7PjPgLzfnn0DYL623YOOZVVW/+v8cW4QH2kEbogZ+ldBhRfGZVwXtl6zA+PF7lWy5CQa5uqCBTquC3bsvL5rr4wyqgoUpUt"
            + "xB6L+QGF6yqPM3up2ekfUg+OMCphA2vZnU5Md+8oJyud3VR4fqYq4rPb9LMSVM2dILGBfyNBElbs9ak32NzeIeHQe60jU/xr"
            + "5GpUm0MLGaW1MQjfShi3itFE0NJAbziAASzy6MngOIFENpJCabioti0BCOeXRvnW5P1ll9n/9boe";

    /**
     * Runs the SDK's backend in one process. serve merges the query and form fields. route answers
     * trace posts and the simulated Twitter and web pages directly; for the listed API endpoints
     * it first decrypts the q field with the private key and then dispatches to the endpoint
     * method. All maps and counters are used only inside the synchronized block in serve or in the
     * synchronized getters, so routing handles one request at a time. Refresh and bind need the
     * open_id and token from an earlier login, and an order must be created before it can be
     * verified. The public volatile fields let a test force failures or shorten token lifetime.
     */
    public static final int TOKEN_EXPIRED = 1003;
    public static final int FAIL = 1;
    public static final int BAD_REQUEST = 400;
    public static final int NOT_FOUND = 404;

    /** When set, init fails with this message. */
    public volatile String initFailMessage;
    /** When set, creating an order fails with this message. */
    public volatile String payFailMessage;
    /** need_bind given to accounts created from now on. */
    public volatile int needBindForNewAccounts = 0;
    public volatile long tokenLifetimeMillis = 7L * 24 * 60 * 60 * 1000;

    private static final Pattern MAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Set<String> ENDPOINTS = Set.of("GET open/sdk/init", "POST open/oauth", "GET open/oauth",
            "POST open/oauth/mail", "POST open/oauth/bind", "POST open/oauth/twitter", "POST open/payments");
    private static final Set<String> PLATFORM_TYPES = Set.of("Facebook", "Google", "Line", "VK");

    private static final class Account {
        String openId, userId, nickname, token, mail;
        long tokenIssued;
        int needBind;
        boolean visitor;
    }

    private static final class TwitterToken { String uid, verifier; }

    /** A request refused at the HTTP level; the body is the client's ApiError. */
    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final PrivateKey privateKey;
    /** The init answer ({base} stands for this server's address); a test may change it. */
    public volatile String initTemplate;
    private final HttpServer server;

    private final Map<String, Account> accounts = new HashMap<>();           // by open_id
    private final Map<String, String> logins = new HashMap<>();              // "type:key" -> open_id
    private final Map<String, String> codes = new HashMap<>();               // "mail|target" -> unspent code
    private final Map<String, String> lastCodes = new HashMap<>();           // mail -> last code
    private final Map<String, TwitterToken> twitterTokens = new HashMap<>(); // oauth_token -> issued uid
    private final Map<String, JsonObject> orders = new HashMap<>();          // id -> payment
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final List<String> traceEvents = new ArrayList<>();
    private long nextUserId = 100001, nextOrderId = 1;

    public OpenSDKServer(int port) {
        try {
            privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            try (InputStream in = OpenSDKServer.class.getResourceAsStream("/server/init.json")) {
                if (in == null) throw new IllegalStateException("server/init.json is not on the class path");
                initTemplate = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Binds to the loopback address only. Port 0 lets the system choose a free port, which
            // port() and baseUrl() then report.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::serve);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** The last decrypted parameters sent to a path such as "open/oauth" (leading slash optional). */
    public synchronized Map<String, String> lastParams(String path) {
        Map<String, String> p = lastParams.get(path.startsWith("/") ? path.substring(1) : path);
        return p == null ? null : new HashMap<>(p);
    }

    /** The last code sent to the mail, for any target. */
    public synchronized String lastCode(String mail) { return lastCodes.get(mail); }

    /** Every mail sent so far, one "mail code" line each. */
    public synchronized List<String> outbox() { return new ArrayList<>(outbox); }

    /** Every jsonData posted to trace/traceLog, in order. */
    public synchronized List<String> traceEvents() { return new ArrayList<>(traceEvents); }

    // ---- transport ----

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] form = method.equals("POST") ? ex.getRequestBody().readAllBytes() : new byte[0];
        Object answer;
        int code = 200;
        try {
            Map<String, String> fields = parseForm(ex.getRequestURI().getRawQuery());
            fields.putAll(parseForm(new String(form, StandardCharsets.UTF_8)));
            synchronized (this) {
                answer = route(method, path, fields);
            }
        } catch (Refused e) {
            code = e.code;
            answer = obj("status", "fail", "errorMsg", e.getMessage());
        } catch (IllegalArgumentException e) { // a malformed form or query
            code = BAD_REQUEST;
            answer = obj("status", "fail", "errorMsg", "bad request");
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = fail(500, "server error");
        }
        boolean html = answer instanceof String;
        if (!html && ((JsonObject) answer).has("error_no") && ((JsonObject) answer).get("error_no").getAsInt() == NOT_FOUND) {
            code = NOT_FOUND;
        }
        byte[] body = (html ? (String) answer : gson.toJson((JsonElement) answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String method, String path, Map<String, String> fields) {
        if (path.endsWith("trace/traceLog") && method.equals("POST")) {
            System.out.println("[server] POST /" + path);
            String data = fields.get("jsonData");
            if (data == null) return fail(FAIL, "missing jsonData");
            traceEvents.add(data);
            return ok();
        }
        switch (method + " " + path) {
            // Twitter's authorize and callback pages are served here instead of by Twitter.
            // Opening the authorize link puts a fresh verifier on the request token, and the
            // Authorize link carries that verifier to the callback, which only answers ok. A
            // Twitter login then needs both the token and the verifier, and it removes the token.
            case "GET twitter/authorize": {
                log(method, path, fields);
                TwitterToken t = twitterTokens.get(fields.get("oauth_token"));
                if (t == null) return "<html><body>Unknown request token.</body></html>";
                t.verifier = randomHex(8);
                String link = baseUrl() + "twitter/callback?oauth_token=" + fields.get("oauth_token")
                        + "&oauth_verifier=" + t.verifier;
                return "<html><body><h3>Authorize the app?</h3><a id=\"authorize\" href=\"" + link
                        + "\">Authorize app</a></body></html>";
            }
            case "GET twitter/callback":
                log(method, path, fields);
                return "<html><body>ok</body></html>";
            case "GET usercenter": case "GET contract": case "GET privacy":
                log(method, path, fields);
                return "<html><body><h3>" + path + "</h3>OpenSDK stand-in page.</body></html>";
            default:
                break;
        }
        String endpoint = method + " " + path;
        boolean isOrder = method.equals("POST") && path.startsWith("open/payments/");
        if (!ENDPOINTS.contains(endpoint) && !isOrder) {
            log(method, path, fields);
            return fail(NOT_FOUND, "not found");
        }
        Map<String, String> p = decrypt(fields);
        if (p == null) {
            System.out.println("[server] " + method + " /" + path + " (bad request)");
            throw new Refused(BAD_REQUEST, "bad request");
        }
        lastParams.put(path, p);
        log(method, path, p);
        if (isOrder) return verifyOrder(path.substring("open/payments/".length()), p);
        switch (endpoint) {
            case "GET open/sdk/init": return init();
            case "POST open/oauth": return login(p);
            case "GET open/oauth": return refresh(p);
            case "POST open/oauth/mail": return sendMail(p);
            case "POST open/oauth/bind": return bind(p);
            case "POST open/oauth/twitter": return twitterRequestToken();
            case "POST open/payments": return createOrder(p);
            default: throw new IllegalStateException(endpoint);
        }
    }

    /** q: Base64 of RSA/ECB/PKCS1Padding blocks over the JSON of the parameters. Null when unreadable. */
    private Map<String, String> decrypt(Map<String, String> fields) {
        String q = fields.get("q");
        if (q == null || q.isEmpty()) return null;
        try {
            byte[] data = Base64.getMimeDecoder().decode(q.replace(' ', '+')); // a raw '+' may arrive as a space
            // Decryption works one key-size block at a time. A 1024-bit modulus, for example,
            // gives 128-byte blocks, so 256 decoded bytes are two blocks whose plaintexts are
            // joined before the JSON is parsed.
            int block = ((RSAPrivateKey) privateKey).getModulus().bitLength() / 8;
            if (data.length == 0 || data.length % block != 0) return null;
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) plain.write(cipher.doFinal(data, i, block));
            JsonObject json = JsonParser.parseString(plain.toString(StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            String v = fields.get("v"), grantApp = params.get("grant_app");
            if (v != null && grantApp != null && !v.equals(grantApp)) return null;
            return params;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- endpoints ----

    private JsonObject init() {
        if (initFailMessage != null) throw new Refused(403, initFailMessage); // the app itself is refused
        JsonObject init = JsonParser.parseString(initTemplate.replace("{base}", baseUrl())).getAsJsonObject();
        init.addProperty("time", System.currentTimeMillis());
        return init;
    }

    private JsonObject login(Map<String, String> p) {
        String type = p.getOrDefault("oauth_type", "");
        String key, tempId = null;
        if (type.equals("Guest")) {
            tempId = p.getOrDefault("temp_id", "");
            if (tempId.isEmpty()) tempId = "t" + randomHex(12);
            key = tempId;
        } else if (type.equals("EmailCode")) {
            key = p.getOrDefault("mail", "");
            if (!MAIL.matcher(key).matches()) return fail(FAIL, "invalid mail");
            if (!spendCode(key, "email_login", p.get("code"))) return fail(FAIL, "invalid code");
        } else if (PLATFORM_TYPES.contains(type)) {
            key = p.getOrDefault("platform_uid", "");
            if (key.isEmpty() || p.getOrDefault("access_token", "").isEmpty()) {
                return fail(FAIL, "missing platform_uid or access_token");
            }
        } else if (type.equals("Twitter")) {
            TwitterToken t = twitterTokens.get(p.getOrDefault("oauth_token", ""));
            if (t == null || t.verifier == null || !t.verifier.equals(p.get("oauth_verifier"))) {
                return fail(FAIL, "invalid oauth token");
            }
            twitterTokens.remove(p.get("oauth_token"));
            key = t.uid;
        } else {
            return fail(FAIL, "unsupported oauth_type");
        }
        Account a = accounts.get(logins.get(type + ":" + key));
        if (a == null) {
            a = new Account();
            a.openId = randomHex(16);
            a.userId = String.valueOf(nextUserId++);
            a.nickname = type.equals("EmailCode") ? key : type + " user " + a.userId;
            a.visitor = type.equals("Guest");
            a.needBind = needBindForNewAccounts;
            if (type.equals("EmailCode")) a.mail = key;
            accounts.put(a.openId, a);
            logins.put(type + ":" + key, a.openId);
        }
        issueToken(a);
        JsonObject answer = userResponse(a);
        if (tempId != null) answer.addProperty("temp_id", tempId);
        return answer;
    }

    private JsonObject refresh(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("open_id", ""));
        if (a == null || !a.token.equals(p.get("token"))) return fail(FAIL, "invalid token");
        if (System.currentTimeMillis() - a.tokenIssued >= tokenLifetimeMillis) {
            return fail(TOKEN_EXPIRED, "token expired");
        }
        a.tokenIssued = System.currentTimeMillis(); // a refresh keeps the token and renews its lifetime
        return userResponse(a);
    }

    private JsonObject sendMail(Map<String, String> p) {
        String mail = p.getOrDefault("mail", ""), target = p.getOrDefault("target", "");
        if (!MAIL.matcher(mail).matches()) return fail(FAIL, "invalid mail");
        if (!target.equals("email_login") && !target.equals("bind_email")) return fail(FAIL, "invalid target");
        // No mail is actually sent. The zero-padded six-digit code, such as 004217, goes to the
        // console, the outbox and lastCodes. A new code for the same mail and target replaces the
        // one not yet spent.
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mail + "|" + target, code);
        lastCodes.put(mail, code);
        outbox.add(mail + " " + code);
        System.out.println("[server] mail " + mail + " " + code + " (" + target + ")");
        return obj("status", "ok", "interval", 60000);
    }

    private JsonObject bind(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("open_id", ""));
        if (a == null || !a.token.equals(p.get("token"))) return fail(FAIL, "invalid token");
        String mail = p.getOrDefault("mail", "");
        if (!MAIL.matcher(mail).matches()) return fail(FAIL, "invalid mail");
        String owner = logins.get("EmailCode:" + mail);
        if (owner != null && !owner.equals(a.openId)) return fail(FAIL, "mail already bound to another account");
        if (!spendCode(mail, "bind_email", p.get("code"))) return fail(FAIL, "invalid code");
        a.mail = mail;
        a.needBind = 0;
        a.visitor = false;
        logins.put("EmailCode:" + mail, a.openId);
        return userResponse(a);
    }

    private JsonObject twitterRequestToken() {
        String token = randomHex(16);
        TwitterToken t = new TwitterToken();
        t.uid = "tw" + randomHex(8);
        twitterTokens.put(token, t);
        return obj("status", "ok", "token", baseUrl() + "twitter/authorize?oauth_token=" + token);
    }

    private JsonObject createOrder(Map<String, String> p) {
        if (payFailMessage != null) return fail(FAIL, payFailMessage);
        if (p.getOrDefault("product_id", "").isEmpty() || p.getOrDefault("product_amount", "").isEmpty()) {
            return fail(FAIL, "missing product_id or product_amount");
        }
        String id = String.format("P%08d", nextOrderId++);
        JsonObject order = obj("id", id, "uid", p.get("uid"), "currency", p.get("currency"), "product_id",
                p.get("product_id"), "pay_status", "WAIT_CHECK", "payment_amount", p.get("product_amount"));
        orders.put(id, order);
        return payment(order);
    }

    /**
     * The store can't be asked here, so a purchase of the order's product with a token pays the order.
     */
    private JsonObject verifyOrder(String id, Map<String, String> p) {
        JsonObject order = orders.get(id);
        if (order == null) return fail(FAIL, "unknown order");
        if (!order.get("product_id").getAsString().equals(p.get("product_id"))
                || p.getOrDefault("purchase_token", "").isEmpty()) {
            return fail(FAIL, "the purchase does not match the order");
        }
        order.addProperty("pay_status", "SUCCESS");
        return payment(order);
    }

    // ---- helpers ----

    /** True when code is the unspent code last sent to mail for target; it is spent then. */
    private boolean spendCode(String mail, String target, String code) {
        return code != null && codes.remove(mail + "|" + target, code);
    }

    private void issueToken(Account a) {
        a.token = randomHex(32);
        a.tokenIssued = System.currentTimeMillis();
    }

    private JsonObject userResponse(Account a) {
        JsonObject user = obj("open_info", obj("open_id", a.openId, "token", a.token),
                "user_info", obj("user_id", a.userId), "extra", obj("nickname", a.nickname));
        return obj("status", "ok", "user", user, "need_bind", a.needBind, "is_visitor", a.visitor);
    }

    private JsonObject payment(JsonObject order) { return obj("status", "ok", "payment", order.deepCopy()); }

    private JsonObject ok() { return obj("status", "ok"); }

    private JsonObject fail(int errorNo, String message) {
        return obj("status", "fail", "error_no", errorNo, "error_msg", message);
    }

    /** A JSON object from key, value, key, value ... */
    private JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void log(String method, String path, Map<String, String> p) {
        StringBuilder line = new StringBuilder("[server] " + method + " /" + path);
        for (String k : List.of("oauth_type", "target", "mail", "oauth_token")) {
            if (p.containsKey(k)) line.append(' ').append(k).append('=').append(p.get(k));
        }
        System.out.println(line);
    }

    public static void main(String[] args) {
        OpenSDKServer s = new OpenSDKServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.start();
        System.out.println("[server] OpenSDK stand-in listening on " + s.baseUrl());
    }
}
