// Replacement of the app's API server, for running and testing the app on this machine: the paths
// the app posts to, each answered from the state that the requests build up. Run it by itself
// with main, or start it in-process.
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ApiServer {

    /** The port that the app's setting api_base_url names. */
    public static final int PORT = 18765;

    /** A refused request: the app shows errMsg, and 1002 and 1003 send it back to login. */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A posted form: its fields, and the files of a multipart post. */
    static class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String need(String name) throws ApiError {
            String value = fields.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(1001, "缺少参数" + name);
            }
            return value;
        }
    }

    interface Handler {
        Object handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final String baseUrl;
    private final File uploads;
    final Map<String, Handler> routes = new HashMap<>();
    private final Random random = new Random();

    final Map<String, JSONObject> members = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> verifiedPhones = new HashSet<>();
    private long nextMemberId = 1;
    /** Points records, enjoy-life posts and orders, each with the memberid it belongs to. */
    final java.util.List<JSONObject> scores = new java.util.ArrayList<>();
    final java.util.List<JSONObject> shares = new java.util.ArrayList<>();
    final java.util.List<JSONObject> orders = new java.util.ArrayList<>();
    /** The coupons and red bags that members hold. */
    final java.util.List<JSONObject> boupons = new java.util.ArrayList<>();
    final java.util.List<JSONObject> redbags = new java.util.ArrayList<>();
    /** The activity prizes that members have won. */
    final java.util.List<JSONObject> activityPrizes = new java.util.ArrayList<>();
    private final JSONObject seed;
    final TrystApi tryst;
    private String answering;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + port + "/";
        uploads = Files.createTempDirectory("api-uploads").toFile();
        server.createContext("/", this::serve);
        seed = loadSeed();
        for (Object member : seed.getJSONArray("members")) {
            JSONObject m = (JSONObject) member;
            members.put(m.getString("phonenum"), m);
            nextMemberId = Math.max(nextMemberId, m.getLongValue("memberid") + 1);
        }

        routes.put("main/sms", this::sms);
        routes.put("main/smsValid", this::smsValid);
        routes.put("member/regByApp", this::register);
        routes.put("member/login", this::login);
        routes.put("member/autologin", this::autoLogin);
        routes.put("member/findpwd", this::findPassword);
        routes.put("main/init", this::init);
        routes.put("main/ads", this::ads);
        routes.put("activity/list", this::activityList);
        new MemberApi(this);
        new ShareApi(this);
        new MallApi(this);
        new ActivityApi(this);
        tryst = new TrystApi(this);
        new ShakeApi(this);
        new SignApi(this);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        server.start();
        System.out.println("API server replacement listening at " + server.baseUrl);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The next request to path gets body as it is, as a server may answer with nothing or half. */
    public synchronized void answer(String path, String body) {
        Handler real = routes.get(path);
        answering = path;
        routes.put(path, r -> {
            routes.put(path, real);
            answering = null;
            return body;
        });
    }

    /** Whether the answer last set is still to be given. */
    public synchronized boolean answering() {
        return answering != null;
    }

    /** The data the server answers from: the seed and what requests have added to it. */
    public JSONObject data() {
        return seed;
    }

    /** The last SMS code made for this phone number, as the log shows it. */
    public synchronized String smsCode(String phone, String smsType) {
        return smsCodes.get(phone + ":" + smsType);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("upload/")) {
                File file = new File(uploads, path.substring("upload/".length()));
                reply(exchange, 200, file.isFile() ? Files.readAllBytes(file.toPath()) : null, "image/jpeg");
            } else if (path.startsWith("download/")) {
                reply(exchange, 200, download(path), "application/vnd.android.package-archive");
            } else if (path.startsWith("page/")) {
                reply(exchange, 200, ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8),
                        "text/html; charset=UTF-8");
            } else if (path.startsWith("img/") || path.equals("main/patchca.img")) {
                reply(exchange, 200, placeholderImage(path), "image/png");
            } else if (routes.containsKey(path)) {
                Request request = parse(exchange);
                Object result;
                synchronized (this) {
                    result = routes.get(path).handle(request);
                }
                // an empty answer means "nothing there" to the app
                String body = result instanceof String ? (String) result : JSON.toJSONString(result);
                reply(exchange, 200, body.getBytes(StandardCharsets.UTF_8),
                        "application/json; charset=UTF-8");
            } else {
                reply(exchange, 404, null, "text/plain");
            }
        } catch (ApiError e) {
            JSONObject error = new JSONObject();
            error.put("errCode", e.code);
            error.put("errMsg", e.getMessage());
            reply(exchange, 200, error.toJSONString().getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, null, "text/plain");
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        if (body == null && status == 200) {
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /** A plain image of one colour, told apart by its name. */
    private static byte[] placeholderImage(String name) throws IOException {
        BufferedImage image = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 60; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The seed data beside this class; its "img/" addresses, relative as the app takes them, are served here. */
    private JSONObject loadSeed() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** One page of rows, as the app's RequestListData reads it. */
    static JSONObject page(Request request, java.util.List<?> rows) {
        int pageNum = Math.max(1, Integer.parseInt(request.fields.getOrDefault("pagenum", "1")));
        int pageSize = Math.max(1, Integer.parseInt(request.fields.getOrDefault("pagesize", "20")));
        int from = Math.min(rows.size(), (pageNum - 1) * pageSize);
        JSONObject page = new JSONObject();
        page.put("page", pageNum);
        page.put("pagesize", pageSize);
        page.put("total", rows.size());
        page.put("rows", rows.subList(from, Math.min(rows.size(), from + pageSize)));
        return page;
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Request request = new Request();
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else {
            String form = new String(body, StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return request;
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                request.files.put(name, bytes);
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                request.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int start = headers.indexOf(key);
        return start < 0 ? null : headers.substring(start + key.length(), headers.indexOf('"', start + key.length()));
    }


    /** Keeps an uploaded file and gives the address it is served at, relative to the base. */
    String saveUpload(Request request, String name) throws IOException {
        byte[] bytes = request.files.get(name);
        if (bytes == null) {
            return null;
        }
        String fileName = UUID.randomUUID() + "-" + request.fileNames.get(name);
        Files.write(new File(uploads, fileName).toPath(), bytes);
        return "upload/" + fileName;
    }

    // ---- start ----

    /** Copies of the rows with the addresses under key, relative to this server, made whole. */
    private java.util.List<JSONObject> whole(String rows, String key) {
        java.util.List<JSONObject> copies = new java.util.ArrayList<>();
        for (Object row : seed.getJSONArray(rows)) {
            JSONObject copy = new JSONObject(new HashMap<>((JSONObject) row));
            String address = copy.getString(key);
            if (address != null && (address.startsWith("page/") || address.startsWith("download/"))) {
                copy.put(key, baseUrl + address);
            }
            copies.add(copy);
        }
        return copies;
    }

    private Object init(Request request) {
        JSONObject reply = new JSONObject();
        reply.put("adList", whole("ads", "jumpaddr"));
        reply.put("paramList", seed.getJSONArray("params"));
        reply.put("appVerList", whole("appVersions", "path"));
        return reply;
    }

    private Object ads(Request request) throws ApiError {
        int adType = Integer.parseInt(request.need("adtype"));
        return whole("ads", "jumpaddr").stream().filter(ad -> ad.getIntValue("adtype") == adType)
                .collect(java.util.stream.Collectors.toList());
    }

    /** The file behind a download address: its bytes follow from its name. */
    public static byte[] download(String name) {
        byte[] bytes = new byte[64 * 1024 + name.length()];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    private Object activityList(Request request) {
        return page(request, seed.getJSONArray("activities"));
    }

    // ---- account ----

    /** smstype 0 asks a code to register a new number, 1 to reset the password of a member. */
    private Object sms(Request request) throws ApiError {
        String phone = request.need("phonenum");
        String smsType = request.need("smstype");
        if ("0".equals(smsType) && members.containsKey(phone)) {
            throw new ApiError(1004, "该手机号已注册");
        }
        if ("1".equals(smsType) && !members.containsKey(phone)) {
            throw new ApiError(1005, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + ":" + smsType, code);
        System.out.println("SMS code for " + phone + " (type " + smsType + "): " + code);
        return new JSONObject();
    }

    private void checkSmsCode(String phone, String smsType, String code) throws ApiError {
        if (!code.equals(smsCodes.get(phone + ":" + smsType))) {
            throw new ApiError(1007, "验证码错误");
        }
        smsCodes.remove(phone + ":" + smsType);
    }

    private Object smsValid(Request request) throws ApiError {
        String phone = request.need("phonenum");
        checkSmsCode(phone, request.need("smstype"), request.need("smscontent"));
        verifiedPhones.add(phone);
        return new JSONObject();
    }

    private Object register(Request request) throws Exception {
        String phone = request.need("phonenum");
        if (members.containsKey(phone)) {
            throw new ApiError(1004, "该手机号已注册");
        }
        if (!verifiedPhones.remove(phone)) {
            throw new ApiError(1009, "请先验证手机号");
        }
        JSONObject member = addMember(phone, request.need("password"), request.need("nickname"));
        member.put("sex", Integer.parseInt(request.need("sex")));
        member.put("invitationcode", request.fields.get("invitationcode"));
        member.put("headimgurl", saveUpload(request, "headimg"));
        return new JSONObject();
    }

    /** Makes a member; the password is as the app sends it, encoded. */
    public synchronized JSONObject addMember(String phone, String password, String nickname) {
        JSONObject member = new JSONObject();
        long id = nextMemberId++;
        member.put("memberid", id);
        member.put("userid", id);
        member.put("phonenum", phone);
        member.put("nickname", nickname);
        member.put("password", password);
        member.put("sex", 1);
        member.put("signature", "");
        member.put("usertype", 0);
        members.put(phone, member);
        return member;
    }

    /** Gives a member points, with the reason the points list shows. */
    public synchronized void addScore(JSONObject member, int score, int type, String reason) {
        JSONObject row = new JSONObject();
        row.put("sdid", scores.size() + 1);
        row.put("memberid", member.getLongValue("memberid"));
        row.put("score", score);
        row.put("sdtype", type);
        row.put("sdtypestr", reason);
        row.put("createtime", MemberApi.now());
        row.put("updatetime", MemberApi.now());
        scores.add(row);
        member.put("score", member.getIntValue("score") + score);
    }

    /** Gives a member a coupon of the seed, valid for the merchant that issued it. */
    public synchronized JSONObject giveBoupon(JSONObject member, long bouponId) {
        JSONObject held = null;
        for (Object b : seed.getJSONArray("boupons")) {
            if (((JSONObject) b).getLongValue("bouponid") == bouponId) {
                held = new JSONObject(new HashMap<>((JSONObject) b));
            }
        }
        held.put("memberbouponid", boupons.size() + 1);
        held.put("memberid", member.getLongValue("memberid"));
        held.put("bouponstate", 0);
        boupons.add(held);
        return held;
    }

    /** Gives a member a red bag of this amount. */
    public synchronized JSONObject giveRedbag(JSONObject member, double amount, int source) {
        JSONObject held = new JSONObject();
        held.put("memberredbagid", redbags.size() + 1);
        held.put("redbagid", redbags.size() + 1);
        held.put("memberid", member.getLongValue("memberid"));
        held.put("redbagamt", amount);
        held.put("redbagsource", source);
        held.put("redbagstate", 0);
        held.put("validdate", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(System.currentTimeMillis() + 30L * 86400000)));
        redbags.add(held);
        return held;
    }

    public synchronized java.util.List<JSONObject> ordersOf() {
        return orders;
    }

    public synchronized JSONObject member(String phone) {
        return members.get(phone);
    }

    /** Reads an uploaded file back by the address it was given. */
    public byte[] upload(String url) throws IOException {
        return Files.readAllBytes(new File(uploads, url.substring("upload/".length())).toPath());
    }

    /** The member as the app keeps it: everything but the password. */
    private JSONObject session(JSONObject member, String token) {
        JSONObject reply = new JSONObject(new HashMap<>(member));
        reply.remove("password");
        reply.put("token", token);
        reply.put("sessionid", token);
        return reply;
    }

    private Object login(Request request) throws ApiError {
        JSONObject member = members.get(request.need("phonenum"));
        if (member == null) {
            throw new ApiError(1005, "该手机号未注册");
        }
        if (!member.getString("password").equals(request.need("password"))) {
            throw new ApiError(1006, "密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, member.getString("phonenum"));
        return session(member, token);
    }

    /** The member whose token the request carries; an unknown token has expired. */
    JSONObject loggedIn(Request request) throws ApiError {
        String phone = tokens.get(request.fields.get("token"));
        if (phone == null) {
            throw new ApiError(1003, "登录已过期，请重新登录");
        }
        return members.get(phone);
    }

    private Object autoLogin(Request request) throws ApiError {
        return session(loggedIn(request), request.fields.get("token"));
    }

    private Object findPassword(Request request) throws ApiError {
        String phone = request.need("phonenum");
        JSONObject member = members.get(phone);
        if (member == null) {
            throw new ApiError(1005, "该手机号未注册");
        }
        checkSmsCode(phone, "1", request.need("smscode"));
        member.put("password", request.need("password"));
        return new JSONObject();
    }
}
