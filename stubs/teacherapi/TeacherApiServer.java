// Stand-in for the teacher HTTP API that tools.NetManager calls (base path "/api"); the maker's server is not
// available. Loopback only, accounts in memory; SMS/e-mail codes are printed (stand-in for the gateways).
// Transport as NetManager/AesCrypto: POST {"encryption": Base64(AES/ECB/PKCS7(params JSON))} or multipart with an
// "encryption" field, header "token"; answers plain JSON {"ret","msg","data"}.
package teacherapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TeacherApiServer {
    static final String KEY = "YOUR_16BYTE_KEY!";
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File dir;
    private final List<JSONObject> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();      // phone/e-mail -> last code
    private final Map<String, String> resets = new HashMap<>();     // one-time reset token -> account
    public final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();

    private TeacherApiServer(int port) throws IOException {
        dir = Files.createTempDirectory("teacherapi").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/files/", this::file);
        server.setExecutor(pool);
        server.start();
    }

    public static TeacherApiServer start(int port) throws IOException { return new TeacherApiServer(port); }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** The last code sent to this phone or e-mail, or null. */
    public synchronized String lastCode(String account) { return codes.get(account); }

    /** Adds an account (e.g. an e-mail one: no endpoint registers those); password as NetManager.md5 makes it. */
    public synchronized void addAccount(String mobile, String email, String md5Password) { create(mobile, email, md5Password); }

    public static void main(String[] args) throws IOException {
        TeacherApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("listening on 127.0.0.1:" + s.getPort());
    }

    public static String encrypt(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding"); // same bytes as the app's PKCS7Padding
        c.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
        return c;
    }

    private void file(HttpExchange ex) throws IOException {
        File f = new File(dir, new File(ex.getRequestURI().getPath()).getName());
        byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
        ex.sendResponseHeaders(f.isFile() ? 200 : 404, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private void api(HttpExchange ex) throws IOException {
        JSONObject out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, byte[]> files = new LinkedHashMap<>();
            String enc = body.length > 2 && body[0] == '-' && body[1] == '-'
                    ? multipart(body, files) : JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getString("encryption");
            JSONObject p = enc == null || enc.isEmpty() || enc.equals("\"\"") ? new JSONObject()
                    : JSON.parseObject(new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(enc)), StandardCharsets.UTF_8));
            out = handle(ex.getRequestURI().getPath().substring(4), p, ex.getRequestHeaders().getFirst("token"), files);
        } catch (Exception e) {
            out = reply(422, "请求格式错误: " + e, "");
        }
        byte[] b = out.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /** Splits a multipart body at its boundary; file parts go to files (by field name), returns the "encryption" field. */
    static String multipart(byte[] body, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1), enc = null;
        String boundary = all.substring(0, all.indexOf("\r\n"));
        for (String part : all.split("\r\n" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) files.put(m.group(1), bytes);
            else if (m.group(1).equals("encryption")) enc = new String(bytes, StandardCharsets.UTF_8);
        }
        return enc;
    }

    static JSONObject reply(int ret, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("ret", ret);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    private JSONObject find(String account) {
        if (account == null || account.isEmpty()) return null;
        for (JSONObject a : accounts)
            if (account.equals(a.getString("mobile")) || account.equals(a.getString("email"))) return a;
        return null;
    }

    private boolean codeOk(String account, String code) {
        return account != null && code != null && code.equals(codes.get(account)) && codes.remove(account) != null;
    }

    /** New token; the user object the app reads (is_replace 1 when the account had a live token). */
    private JSONObject signIn(JSONObject a) {
        int replace = a.getString("token") != null ? 1 : 0;
        a.put("token", UUID.randomUUID().toString().replace("-", ""));
        a.put("fails", 0);
        JSONObject u = user(a);
        u.put("is_replace", replace);
        return reply(200, "登录成功", u);
    }

    private static JSONObject user(JSONObject a) {
        JSONObject u = new JSONObject(new LinkedHashMap<>(a)); // the Map constructor would share a's map
        u.remove("password");
        u.remove("fails");
        return u;
    }

    /** Password check with the five-wrong-in-a-row lock (410); null when it passes. */
    private JSONObject checkPassword(JSONObject a, String md5) {
        if (a.getIntValue("fails") >= 5) return reply(410, "密码错误次数过多，账号已锁定", "");
        if (Objects.equals(md5, a.getString("password"))) return null;
        a.put("fails", a.getIntValue("fails") + 1);
        return a.getIntValue("fails") >= 5 ? reply(410, "密码错误次数过多，账号已锁定", "") : reply(403, "密码错误", "");
    }

    private JSONObject create(String mobile, String email, String md5) {
        JSONObject a = new JSONObject(true);
        a.put("uid", String.valueOf(1000 + accounts.size()));
        a.put("mobile", mobile == null ? "" : mobile);
        a.put("email", email == null ? "" : email);
        a.put("username", mobile != null ? mobile : email);
        a.put("nickname", "教师" + (1000 + accounts.size()));
        a.put("avator", "");
        a.put("level", 1);
        a.put("grade", 1);
        a.put("subject", 1);
        a.put("password", md5);
        accounts.add(a);
        return a;
    }

    private static JSONArray list(String kind, String... titles) {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < titles.length; i++) {
            JSONObject o = new JSONObject(true);
            o.put(kind + "_id", i + 1);
            o.put(kind + "_title", titles[i]);
            arr.add(o);
        }
        return arr;
    }

    synchronized JSONObject handle(String path, JSONObject p, String token, Map<String, byte[]> files) throws IOException {
        JSONObject me = null;
        for (JSONObject a : accounts) if (token != null && !token.isEmpty() && token.equals(a.getString("token"))) me = a;
        if ((path.startsWith("/user_action/") || path.equals("/login/logout")) && me == null)
            return reply(401, "登录已失效，请重新登录", "");
        String mobile = p.getString("mobile"), email = p.getString("email"), account = mobile != null ? mobile : email;
        switch (path) {
            case "/send_check_sms/sendMobileCode":
            case "/send_check_sms/sendEmailCode": {
                if (account == null || account.isEmpty()) return reply(422, "请输入手机号或邮箱", "");
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(account, code);
                System.out.println("code for " + account + ": " + code);
                return reply(200, "验证码已发送", "");
            }
            case "/login/isExistUsername":
                return find(p.getString("username")) != null ? reply(200, "账号已注册", "") : reply(400, "账号未注册", "");
            case "/login/newRegister2":
                if (find(mobile) != null) return reply(412, "该手机号已注册", "");
                if (!codeOk(mobile, p.getString("sms_code"))) return reply(422, "验证码错误", "");
                return signIn(create(mobile, null, p.getString("password")));
            case "/login/newLogin2": {
                JSONObject a = find(p.getString("username"));
                if (a == null) return reply(400, "账号不存在", "");
                JSONObject err = checkPassword(a, p.getString("password"));
                return err != null ? err : signIn(a);
            }
            case "/login/unionidLogin": {
                JSONObject a;
                if ("1".equals(p.getString("is_register"))) { // bind an existing account by username + password
                    a = find(p.getString("username"));
                    if (a == null) return reply(400, "账号不存在", "");
                    JSONObject err = checkPassword(a, p.getString("password"));
                    if (err != null) return err;
                } else if ("2".equals(p.getString("is_register"))) { // by phone + password + code, created if new
                    if (!codeOk(mobile, p.getString("sms_code"))) return reply(422, "验证码错误", "");
                    a = find(mobile);
                    if (a == null) a = create(mobile, null, p.getString("password"));
                    JSONObject err = checkPassword(a, p.getString("password"));
                    if (err != null) return err;
                } else return reply(422, "参数错误", "");
                a.put("unionid", p.getString("unionid"));
                a.put("third_type", p.getString("third_type"));
                return signIn(a);
            }
            case "/login/retrievePassword": {
                JSONObject a = find(account);
                if (a == null) return reply(400, "账号不存在", "");
                if (p.containsKey("sms_code")) {
                    if (!codeOk(account, p.getString("sms_code"))) return reply(422, "验证码错误", "");
                    String t = UUID.randomUUID().toString();
                    resets.put(t, account);
                    JSONObject d = new JSONObject();
                    d.put("expires_time", t);
                    return reply(200, "验证成功", d);
                }
                if (!account.equals(resets.remove(p.getString("expires_time")))) return reply(403, "重置令牌无效", "");
                a.put("password", p.getString("password"));
                a.put("fails", 0);
                return reply(200, "密码已重置", "");
            }
            case "/login/logout":
                me.remove("token");
                return reply(200, "已退出", "");
            case "/teaching/getSubjectGradeLevelReferToList": {
                JSONObject d = new JSONObject(true);
                d.put("level_list", list("level", "小学", "初中", "高中"));
                d.put("grade_list", list("grade", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
                        "七年级", "八年级", "九年级", "高一", "高二", "高三"));
                d.put("subject_list", list("subject", "语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理", "政治"));
                return reply(200, "ok", d);
            }
            case "/user_action/getUserInfo2":
                return reply(200, "ok", user(me));
            case "/user_action/setUserInfo2":
                for (String k : new String[]{"nickname", "level", "grade", "subject"}) if (p.containsKey(k)) me.put(k, p.get(k));
                return reply(200, "保存成功", "");
            case "/user_action/uploadAvatar": {
                byte[] img = files.get("image");
                if (img == null) return reply(422, "没有图片", "");
                String name = System.nanoTime() + ".jpg";
                Files.write(new File(dir, name).toPath(), img);
                me.put("avator", "http://127.0.0.1:" + getPort() + "/files/" + name);
                JSONObject d = new JSONObject();
                d.put("avator", me.getString("avator"));
                return reply(200, "上传成功", d);
            }
            case "/teaching/getAiDecision":
                return aiDecision(p.getString("data"));
            case "/Message_b/addFeedback2":
            case "/Message_b/addFeedback3": {
                JSONObject f = new JSONObject(p);
                for (Map.Entry<String, byte[]> e : files.entrySet()) {
                    File saved = new File(dir, System.nanoTime() + "_" + e.getKey().replaceAll("\\W", ""));
                    Files.write(saved.toPath(), e.getValue());
                    f.put(e.getKey(), saved.getPath());
                }
                feedback.add(f);
                System.out.println("feedback " + path + ": " + f);
                return reply(200, "提交成功", "");
            }
            default:
                return reply(404, "接口不存在: " + path, "");
        }
    }

    /**
     * Plain stand-in for the AI decision: fields from index 4 are the wrong counts of options 1, 2, ... (option n at
     * index n+3). o1..o4 = the options with wrong answers, most first (0 pads). key 1 = no wrong answers,
     * 3 = one option holds more than half of the wrong answers, else 2.
     */
    static JSONObject aiDecision(String data) {
        List<int[]> wrong = new ArrayList<>();
        int total = 0;
        try {
            String[] f = data.split(",");
            for (int i = 4; i < f.length; i++) {
                int n = Math.round(Float.parseFloat(f[i].trim()));
                if (n > 0) wrong.add(new int[]{i - 3, n});
                total += Math.max(n, 0);
            }
        } catch (RuntimeException e) {
            return reply(422, "数据格式错误", "");
        }
        wrong.sort((a, b) -> b[1] - a[1]);
        StringBuilder s = new StringBuilder(total == 0 ? "1" : wrong.get(0)[1] * 2 > total ? "3" : "2");
        for (int i = 0; i < 4; i++) s.append('=').append(i < wrong.size() ? wrong.get(i)[0] : 0);
        return reply(200, "ok", s.toString());
    }
}
