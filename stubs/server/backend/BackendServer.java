/*
 * Stand-in for the tracker service's backend: the server behind the app's IRestService ("/api/..."),
 * the IP-country lookup of GeoLocation.IpService ("json/") and the crash logger of
 * IRestServiceException ("/crash_logger.php"). A small HTTP server (JDK com.sun.net.httpserver, Gson)
 * that keeps users, devices, positions, fences, alarms, settings, tickets, news and payments in memory
 * and answers from them. It also stands in for the devices ("/device/report") and the bank gateway
 * ("/bank/pay", which always answers unpaid), and has an operator path ("/operator/...").
 *
 * Start: BackendServer.start(port, "name=value", ...) in-process, or main() with --name=value options:
 * port (8765, the app's base URLs), host (127.0.0.1), country (IR; empty: the lookup answers 403), latestVersion (56), forceUpdate (false), whatsNew (""),
 * apk (file served as the update, none), returnLink (gtctracker://payment), offlineAfter (300 s),
 * trialDays (365), emergencyDays (7), playbackMonths (3), playbackDays (7).
 *
 * JSON keys where the app's code leaves the spelling open (the models read these):
 * | object                                   | key chosen                                          |
 * |------------------------------------------|-----------------------------------------------------|
 * | login userInfo (UserInfoModel)           | pkId, firstName, lastName, email, cellPhone, lang   |
 * | ticket rows of getTicketList, newTicket, | pkId (row id), ticketId, replyId, sender, receipt,  |
 * |   replyTicket, getTickets (TicketList)   | isSupport, statusId, subject, message, priority,    |
 * |                                          | replyFromAdmin, isDelete, isEdit, isRead,           |
 * |                                          | created_at, updated_at                              |
 * | ticket rows of getTicketDetail           | id (row id), then the same keys as above            |
 * | lastLocation / location items            | id, latitude, longitude (text), speed (integer      |
 * |                                          | text), course, gpsInformation, createdAt, updatedAt |
 * | alarm (getAlarmDetail, getDeviceAlarms)  | id, deviceId, alarmType (index in ALARM_KEYS),      |
 * |                                          | latitude, longitude, speed (text), createdAt        |
 * | getAlarmSetting items                    | id (index in ALARM_KEYS), name, setting (1/0)       |
 * | fence                                    | id, latitude, longitude, radius, alarmType, mode,   |
 * |                                          | fenceName, isActive (1/0)                           |
 * A report that crosses an active fence raises fenceIn/fenceOut as its alarmType asks (the app's
 * SafeZoneDialog: 1 entering, 2 leaving, 3 both); mode ("push"/"sms") only names the delivery.
 * | getLocation items                        | deviceId (numeric text), location                   |
 * The body the app compares with R.string.ok_res (logout, editUser) is ErrorHandler.isOk,
 * {"message":"OK!"}; the fence calls answer the plain text OK.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.project.gtctracker.webservice.ErrorHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in. All state is guarded by the instance lock; each request runs under it.
 */
public class BackendServer {

    /** Alarm types; the index is sent as "alarmType" and is the id of getAlarmSetting and setAlarmSetting. */
    public static final String[] ALARM_KEYS = {"", "sos", "lowBattery", "powerOff", "moving", "overSpeed",
            "vibration", "fenceOut", "acc", "door", "fenceIn"};
    private static final String[] ALARM_NAMES = {"", "SOS", "Low battery", "Power off", "Moving", "Over speed",
            "Vibration", "Left safe zone", "ACC", "Door", "Entered safe zone"};
    private static final String OK = ErrorHandler.isOk;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[][] BANKS = {{"1", "Bank A"}, {"2", "Bank B"}};
    private static final Object[][] PLANS = {{1, "3 months", "3", 150000}, {2, "6 months", "6", 270000},
            {3, "12 months", "12", 500000}};
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<>();

    static {
        String[] d = {"port", "8765", "host", "127.0.0.1", "country", "IR", "latestVersion", "56",
                "forceUpdate", "false", "whatsNew", "", "apk", "", "returnLink", "gtctracker://payment",
                "offlineAfter", "300", "trialDays", "365", "emergencyDays", "7", "playbackMonths", "3",
                "playbackDays", "7"};
        for (int i = 0; i < d.length; i += 2) {
            DEFAULTS.put(d[i], d[i + 1]);
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, String> settings = new HashMap<>(DEFAULTS);
    private final Random random = new Random();
    private HttpServer http;
    private ExecutorService pool;
    private Object cipher;
    private Method encrypt;
    private Method decrypt;

    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Device> devices = new ArrayList<>();
    private final List<Fence> fences = new ArrayList<>();
    private final List<Alarm> alarms = new ArrayList<>();
    private final List<Ticket> tickets = new ArrayList<>();
    private final List<News> news = new ArrayList<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final List<String[]> sms = new ArrayList<>();
    private final List<Map<String, String>> crashes = new ArrayList<>();
    private int seq;

    static class User {
        int id;
        String firstName, lastName, email, phone, phoneSent, password, pushToken, phoneType, lang, code, pendingPhone;
        boolean active;
    }

    static class Device {
        int id, userId;
        String name, type, imei, phone, plate, owner, ownerPhone, ownerCell, color, ip = "", port = "";
        LocalDate expire;
        LocalDateTime created, lastSeen, movedAt, lastEmergency;
        double[] anchor;
        final List<Position> positions = new ArrayList<>();
        final Map<String, Map<String, Object>> settings = new HashMap<>();
        final Map<Integer, Boolean> alarmOn = new HashMap<>();
        final List<String> commands = new ArrayList<>();
        final List<String> pending = new ArrayList<>();
    }

    static class Position {
        int id, speed;
        double lat, lng;
        String course, gps;
        LocalDateTime time, received;
    }

    static class Fence {
        int id, deviceId, radius, alarmType;
        String lat, lng, mode, name;
        boolean active = true;
        Boolean inside;
    }

    static class Alarm {
        int id, deviceId, type;
        Position at;
    }

    static class Ticket {
        int id, ticketId, userId, priority;
        Integer replyId;
        boolean support, read;
        String subject, message;
        LocalDateTime time;
    }

    static class News {
        int id;
        String subject, text;
        LocalDateTime time;
    }

    static class Payment {
        String authority, kind, detail, status = "unpaid";
        int userId;
    }

    /** An HTTP answer: status, body and, for redirects, a Location. */
    static class Reply {
        final int status;
        final String body;
        String location;
        byte[] raw;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    // ------------------------------------------------------------------ start, stop, operator API

    /**
     * Starts a server on 127.0.0.1 (or the "host" option) at the port (0 picks a free one).
     * Options are "name=value" texts, as listed at the top of this file.
     */
    public static BackendServer start(int port, String... options) throws IOException {
        BackendServer s = new BackendServer();
        for (String o : options) {
            String[] kv = o.replaceFirst("^--", "").split("=", 2);
            s.settings.put(kv[0], kv.length > 1 ? kv[1] : "true");
        }
        s.loadCipher();
        s.http = HttpServer.create(new InetSocketAddress(s.setting("host"), port), 0);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.log("listening on " + s.baseUrl() + " with " + s.settings);
        return s;
    }

    /** Starts from the command line: --port=8765 --country=IR ... and runs until killed. */
    public static void main(String[] args) throws Exception {
        String port = DEFAULTS.get("port");
        for (String a : args) {
            if (a.startsWith("--port=")) {
                port = a.substring(7);
            }
        }
        start(Integer.parseInt(port), args);
        Thread.currentThread().join();
    }

    /** Stops the server at once. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The port the server listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL, ending in "/": http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://" + setting("host") + ":" + port() + "/";
    }

    /** A device report (as posted to /device/report); returns the new position's id. */
    public synchronized int postReport(String imei, double latitude, double longitude, int speed, String course,
                                       String alarm) {
        return postReport(imei, latitude, longitude, speed, course, alarm, null);
    }

    /** A device report with the time of the fix (null for now); returns the new position's id. */
    public synchronized int postReport(String imei, double latitude, double longitude, int speed, String course,
                                       String alarm, LocalDateTime time) {
        Device d = deviceByImei(imei);
        if (d == null) {
            throw new IllegalArgumentException("no device with IMEI " + imei);
        }
        return report(d, latitude, longitude, speed, course, alarm, null, time, "", "").id;
    }

    /** Adds a news item; returns its newsId. */
    public synchronized int addNews(String subject, String newsText) {
        News n = new News();
        n.id = ++seq;
        n.subject = subject;
        n.text = newsText;
        n.time = now();
        news.add(n);
        // As with alarms and support replies, this push is only written to the log and is not
        // delivered to any phone.
        log("PUSH to all: newsId=" + n.id + " " + subject);
        return n.id;
    }

    /** Adds a support reply to the ticket thread ticketId; returns the new row id. */
    public synchronized int supportReply(int ticketId, String message) {
        Ticket first = ticket(ticketId);
        if (first == null) {
            throw new IllegalArgumentException("no ticket " + ticketId);
        }
        Ticket t = addTicket(first.userId, first.subject, message, first.priority, first.id, true);
        User u = userById(first.userId);
        log("PUSH to " + (u == null ? null : u.pushToken) + ": ticket=" + first.id + " " + message);
        return t.id;
    }

    /** The text of the last SMS sent (activation code or new password), or null. */
    public synchronized String lastSms() {
        return sms.isEmpty() ? null : sms.get(sms.size() - 1)[1];
    }

    /** The code or new password in the last SMS sent, or null. */
    public synchronized String lastSmsCode() {
        return sms.isEmpty() ? null : sms.get(sms.size() - 1)[2];
    }

    /** The crash reports received, in order, each as its form fields plus "received". */
    public synchronized List<Map<String, String>> crashReports() {
        return new ArrayList<>(crashes);
    }

    /** Every command sent to the device with this IMEI, oldest first. */
    public synchronized List<String> commands(String imei) {
        Device d = deviceByImei(imei);
        return d == null ? Collections.emptyList() : new ArrayList<>(d.commands);
    }

    /** Sets the expiry date of the device with this IMEI (a past date makes it expired). */
    public synchronized void setExpireDate(String imei, LocalDate date) {
        deviceByImei(imei).expire = date;
    }

    /** Adds a device that has not reported yet to the user with this phone, active or not. */
    public synchronized void addDevice(String phone, String name, String imei) {
        Map<String, String> p = new HashMap<>();
        p.put("deviceName", name);
        p.put("deviceImei", imei);
        addDevice(userByPhone(phone), p);
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath().trim().replaceAll("/+$", "");
            InetSocketAddress remote = ex.getRemoteAddress();
            synchronized (this) {
                r = route(path, p, remote);
            }
            log(ex.getRequestMethod() + " " + path + " " + p.keySet() + " -> " + r.status);
        } catch (Exception e) {
            log("error " + e);
            r = new Reply(500, gson.toJson(obj("message", String.valueOf(e))));
        }
        byte[] bytes = r.raw != null ? r.raw : r.body.getBytes(StandardCharsets.UTF_8);
        String type = r.raw != null ? "application/vnd.android.package-archive"
                : (r.body.startsWith("{") || r.body.startsWith("[") ? "application/json" : "text/plain") + "; charset=utf-8";
        ex.getResponseHeaders().set("Content-Type", type);
        if (r.location != null) {
            ex.getResponseHeaders().set("Location", r.location);
        }
        ex.sendResponseHeaders(r.status, r.status == 204 || bytes.length == 0 ? -1 : bytes.length);
        if (r.status != 204 && bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private Reply route(String path, Map<String, String> p, InetSocketAddress remote) throws IOException {
        int api = path.lastIndexOf("/api/");
        if (api >= 0) {
            return api(path.substring(api + 5), p);
        }
        if (path.endsWith("/json")) {
            // Every caller gets the configured country, whatever its address, unlike an IP
            // geolocation service, which answers from the caller's address; an empty country
            // option gives 403 with an empty body.
            return setting("country").isEmpty() ? new Reply(403, "") : json(obj("countryCode", setting("country")));
        }
        switch (path) {
            case "/crash_logger.php":
                Map<String, String> c = new LinkedHashMap<>(p);
                c.put("received", now().format(TIME));
                crashes.add(c);
                log("CRASH " + c);
                return new Reply(200, OK);
            case "/device/report":
                Device d = deviceByImei(p.get("imei"));
                if (d == null) {
                    return new Reply(404, ErrorHandler.notDeviceFound);
                }
                String alarm = empty(p.get("alarm")) ? null : p.get("alarm");
                if (alarm != null && alarmType(alarm) == 0) {
                    return new Reply(400, gson.toJson(obj("message", "unknown alarm " + p.get("alarm"))));
                }
                List<String> out = new ArrayList<>(d.pending);
                Position pos = report(d, dbl(p.get("latitude")), dbl(p.get("longitude")), num(p.get("speed"), 0),
                        p.get("course"), alarm, p.get("gps"),
                        p.get("time") == null ? null : LocalDateTime.parse(p.get("time"), TIME),
                        remote.getAddress().getHostAddress(), String.valueOf(remote.getPort()));
                d.pending.clear();
                return json(obj("id", pos.id, "commands", out));
            case "/bank/pay":
                Payment pay = payments.get(p.get("authority"));
                if (pay == null) {
                    return new Reply(404, "unknown payment");
                }
                // No payment page is shown: every known authority is marked failed and sent back
                // to returnLink with status=0, whereas a bank gateway lets the user pay before it
                // redirects back.
                pay.status = "failed";
                log("BANK " + pay.authority + " " + pay.kind + " " + pay.detail + ": not paid");
                Reply back = new Reply(302, "Payment not completed.");
                back.location = setting("returnLink") + "?status=0";
                return back;
            case "/download/gtctracker.apk":
                if (setting("apk").isEmpty()) {
                    return new Reply(404, "no update file");
                }
                Reply apk = new Reply(200, "");
                // The update file is read from the local path in the "apk" option at each request;
                // no file is built or signed here.
                apk.raw = Files.readAllBytes(Paths.get(setting("apk")));
                return apk;
            case "/operator/news":
                return json(obj("newsId", addNews(p.get("subject"), p.get("newsText"))));
            case "/operator/reply":
                return ticket(num(p.get("ticketId"), 0)) == null ? new Reply(404, ErrorHandler.ticketNoContent)
                        : json(obj("id", supportReply(num(p.get("ticketId"), 0), p.get("message"))));
            case "/operator/sms":
                return sms.isEmpty() ? new Reply(404, "no SMS") : json(obj("phone", sms.get(sms.size() - 1)[0],
                        "text", lastSms(), "code", lastSmsCode()));
            case "/operator/crashes":
                return new Reply(200, gson.toJson(crashes));
            case "/operator/expire":
                Device e = deviceByImei(p.get("imei"));
                if (e == null) {
                    return new Reply(404, ErrorHandler.notDeviceFound);
                }
                e.expire = LocalDate.parse(p.get("date"));
                return json(device(e));
            case "/operator/commands":
                return new Reply(200, gson.toJson(commands(p.get("imei"))));
            default:
                return new Reply(404, gson.toJson(obj("message", "no such path " + path)));
        }
    }

    // ------------------------------------------------------------------ /api/...

    private Reply api(String name, Map<String, String> p) {
        switch (name) {
            case "register":
                return register(p);
            case "login":
                return login(p);
            case "activation":
                return activation(p);
            case "activate":
            case "reSendActivation":
                return resendCode(p.get("phone"));
            case "forgetPassword":
                return forgetPassword(p.get("phone"));
            case "reSendActivationProfile":
                return resendProfileCode(p.get("oldPhone"), p.get("newPhone"));
            default:
        }
        User u = tokens.get(p.get("token"));
        if (u == null) {
            // the device list's caller treats 204 as an invalid user; the rest show the error body
            return name.equals("userDevices") ? new Reply(204, "") : new Reply(401, ErrorHandler.tokenInvalid);
        }
        switch (name) {
            case "logout":
                tokens.remove(p.get("token"));
                return new Reply(200, OK);
            case "changeLang":
                u.lang = p.get("lang");
                return new Reply(200, OK);
            case "editUser":
                return editUser(u, p);
            case "update":
                boolean newer = num(setting("latestVersion"), 0) > num(p.get("currentVersionCode"), 0);
                return json(obj("status", newer ? "100" : "200", "whatsNew", setting("whatsNew"),
                        "force", newer && Boolean.parseBoolean(setting("forceUpdate")),
                        "url", baseUrl() + "download/gtctracker.apk"));
            case "userDevices":
                List<Object> list = new ArrayList<>();
                for (Device d : devicesOf(u)) {
                    list.add(device(d));
                }
                return new Reply(200, gson.toJson(list));
            case "userAddDevice":
                return addDevice(u, p);
            case "getNews":
            case "getNewsDetail":
            case "getTicketList":
            case "getTickets":
            case "getTicketDetail":
            case "newTicket":
            case "replyTicket":
            case "ticketIsRead":
                return support(u, name, p);
            case "getRenewsBank":
            case "getRenewPrice":
            case "rechargeDevice":
                return payment(u, name, p, null);
            case "deviceFences":
                List<Object> all = new ArrayList<>();
                for (Device d : devicesOf(u)) {
                    List<Object> fs = new ArrayList<>();
                    for (Fence f : fences) {
                        if (f.deviceId == d.id) {
                            fs.add(fence(f));
                        }
                    }
                    if (!fs.isEmpty()) {
                        all.add(obj("deviceId", d.id, "fence", fs));
                    }
                }
                return new Reply(200, gson.toJson(all));
            case "deviceStatusFence":
            case "deviceEditFence":
                Fence f = fence(u, num(p.get("fenceId"), -1));
                if (f == null) {
                    return new Reply(400, gson.toJson(obj("message", "no such fence")));
                }
                if (name.equals("deviceStatusFence")) {
                    f.active = num(p.get("isActive"), 0) == 1;
                } else {
                    setFence(f, p);
                }
                return new Reply(200, "OK");
            case "getDeviceAlarms":
                return alarmList(u, p);
            case "getAlarmDetail":
                for (Alarm a : alarms) {
                    if (a.id == num(p.get("alarmId"), -1) && own(u, a.deviceId) != null) {
                        return json(alarm(a));
                    }
                }
                return new Reply(404, ErrorHandler.alarmNotFound);
            case "userDeviceTracks":
            case "userDeviceTrack":
                return tracks(u, p);
            default:
        }
        String id = p.containsKey("data[deviceId]") ? p.get("data[deviceId]") : p.get("deviceId");
        Device d = own(u, num(id, -1));
        if (d == null) {
            return new Reply(400, ErrorHandler.notDeviceFound);
        }
        return deviceCall(d, name, p);
    }

    private Reply register(Map<String, String> p) {
        String phone = p.get("phone");
        if (empty(phone) || empty(p.get("password"))) {
            return new Reply(400, ErrorHandler.cantSaveNewUser);
        }
        String plain = plainPhone(phone);
        if (cipher != null && !plain.matches("\\+?[0-9]{7,15}")) {
            return new Reply(406, ErrorHandler.isNotPhoneNumber);
        }
        if (userByPhone(phone) != null) {
            return new Reply(406, ErrorHandler.cellPhoneIsExist);
        }
        User u = new User();
        u.id = ++seq;
        u.firstName = p.get("firstName");
        u.lastName = p.get("lastName");
        u.email = p.get("email");
        u.phone = plain;
        u.phoneSent = phone;
        u.password = p.get("password");
        u.pushToken = p.get("pushToken");
        u.phoneType = p.get("phoneType");
        u.lang = empty(p.get("lang")) ? "fa" : p.get("lang");
        users.add(u);
        newCode(u, u.phone);
        return new Reply(200, OK);
    }

    private Reply login(Map<String, String> p) {
        User u = userByPhone(p.get("phone"));
        if (u == null) {
            return new Reply(404, ErrorHandler.cellPhoneNotExist);
        }
        String sent = p.get("password");
        String plainSent = plain(sent);
        if (sent == null || !(sent.equals(u.password) || plainSent != null && plainSent.equals(plain(u.password)))) {
            return new Reply(401, ErrorHandler.passwordIncorrect);
        }
        if (!u.active) {
            return new Reply(403, ErrorHandler.notActive);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        if (p.get("pushToken") != null) {
            u.pushToken = p.get("pushToken");
        }
        u.phoneType = p.get("phoneType");
        return json(obj("token", token, "playBackMonthCount", num(setting("playbackMonths"), 3),
                "playBackMaxWeek", num(setting("playbackDays"), 7),
                "userInfo", obj("pkId", u.id, "firstName", u.firstName, "lastName", u.lastName, "email", u.email,
                        "cellPhone", u.phone, "lang", u.lang)));
    }

    /** The token may be a session token or the phone as sent at register; else the code finds the user. */
    private Reply activation(Map<String, String> p) {
        String code = digits(p.get("activationCode"));
        String token = p.get("token");
        User u = tokens.get(token);
        if (u == null && !empty(token)) {
            u = userByPhone(token);
        }
        for (int i = 0; u == null && i < users.size() && code != null; i++) {
            if (code.equals(users.get(i).code) && !users.get(i).active) {
                u = users.get(i);
            }
        }
        if (u != null && u.active) {
            return new Reply(406, ErrorHandler.errorAlreadyActive);
        }
        if (u == null || code == null || !code.equals(u.code)) {
            return new Reply(406, ErrorHandler.isNotCorrectActivationCode);
        }
        u.active = true;
        u.code = null;
        log("user " + u.id + " (" + u.phone + ") activated");
        return new Reply(200, OK);
    }

    private Reply resendCode(String phone) {
        User u = userByPhone(phone);
        if (u == null) {
            return new Reply(404, ErrorHandler.cellPhoneNotExist);
        }
        if (u.active) {
            return new Reply(406, ErrorHandler.errorAlreadyActive);
        }
        newCode(u, u.phone);
        return new Reply(200, OK);
    }

    private Reply forgetPassword(String phone) {
        User u = userByPhone(phone);
        if (u == null) {
            return new Reply(404, ErrorHandler.cellPhoneNotExist);
        }
        String password = String.valueOf(100000 + random.nextInt(900000));
        u.password = encrypted(password);
        sendSms(u.phone, "Your new password: " + password, password);
        return new Reply(200, OK);
    }

    private Reply resendProfileCode(String oldPhone, String newPhone) {
        User u = userByPhone(oldPhone);
        if (u == null) {
            return new Reply(404, ErrorHandler.cellPhoneNotExist);
        }
        if (empty(newPhone)) {
            return new Reply(406, ErrorHandler.isNotPhoneNumber);
        }
        User other = userByPhone(newPhone);
        if (other != null && other != u) {
            return new Reply(406, ErrorHandler.cellPhoneIsExist);
        }
        u.pendingPhone = plainPhone(newPhone);
        newCode(u, u.pendingPhone);
        return new Reply(200, OK);
    }

    /** The app sends the phone and password here in plain text. A new phone needs a code first (201). */
    private Reply editUser(User u, Map<String, String> p) {
        String phone = empty(p.get("phone")) ? u.phone : plainPhone(p.get("phone"));
        if (!phone.equals(u.phone)) {
            User other = userByPhone(phone);
            if (other != null && other != u) {
                return new Reply(406, ErrorHandler.cellPhoneIsExist);
            }
            String code = digits(p.get("activeCode"));
            if (empty(code)) {
                u.pendingPhone = phone;
                newCode(u, phone);
                return new Reply(201, OK);
            }
            if (!code.equals(u.code) || !phone.equals(u.pendingPhone)) {
                return new Reply(406, ErrorHandler.isNotCorrectActivationCode);
            }
            u.phone = phone;
            u.phoneSent = encrypted(phone);
            u.code = null;
            u.pendingPhone = null;
        }
        u.firstName = p.getOrDefault("firstName", u.firstName);
        u.lastName = p.getOrDefault("lastName", u.lastName);
        u.email = p.get("email");
        if (!empty(p.get("password"))) {
            u.password = encrypted(p.get("password"));
        }
        return new Reply(200, OK);
    }

    private Reply addDevice(User u, Map<String, String> p) {
        if (empty(p.get("deviceImei")) || empty(p.get("deviceName"))) {
            return new Reply(400, ErrorHandler.cantSaveDevice);
        }
        if (deviceByImei(p.get("deviceImei")) != null) {
            return new Reply(406, ErrorHandler.deviceExist);
        }
        Device d = new Device();
        d.id = ++seq;
        d.userId = u.id;
        d.imei = p.get("deviceImei");
        d.created = now();
        d.expire = LocalDate.now().plusDays(num(setting("trialDays"), 365));
        for (int i = 1; i < ALARM_NAMES.length; i++) {
            d.alarmOn.put(i, true);
        }
        setDevice(d, p);
        devices.add(d);
        log("device " + d.id + " (" + d.imei + ") added for user " + u.id);
        return json(device(d));
    }

    private void setDevice(Device d, Map<String, String> p) {
        d.name = p.get("deviceName");
        d.type = p.get("deviceType");
        String c = p.get("deviceColor") == null ? "" : p.get("deviceColor").replace("#", "").toLowerCase();
        d.color = c.length() == 8 ? c.substring(2) : c;
        d.plate = p.get("devicePlate");
        d.owner = p.get("deviceOwner");
        d.ownerPhone = p.get("deviceOwnerPhone");
        d.ownerCell = p.get("deviceOwnerCellPhone");
        d.phone = p.get("devicePhone");
    }

    // ------------------------------------------------------------------ per-device calls

    private Reply deviceCall(Device d, String name, Map<String, String> p) {
        switch (name) {
            case "userEditDevice":
                if (empty(p.get("deviceName"))) {
                    return new Reply(400, ErrorHandler.errorEditDevice);
                }
                setDevice(d, p);
                return json(device(d));
            case "userDeviceHeartBeats":
                List<Object> beats = new ArrayList<>();
                for (Position pos : since(d, num(p.get("data[lastHeartBeatId]"), 0), num(p.get("data[count]"), 0))) {
                    beats.add(location(pos));
                }
                return new Reply(200, gson.toJson(beats));
            case "devicePlayBack":
                return playBack(d, p);
            case "deviceAddFence":
                if (empty(p.get("latitude")) || empty(p.get("longitude"))) {
                    return new Reply(400, gson.toJson(obj("message", "latitude and longitude are required")));
                }
                Fence f = new Fence();
                f.id = ++seq;
                f.deviceId = d.id;
                f.radius = 500;
                setFence(f, p);
                fences.add(f);
                return new Reply(200, "OK");
            case "getAlarmSetting":
                List<Object> types = new ArrayList<>();
                for (int i = 1; i < ALARM_NAMES.length; i++) {
                    types.add(obj("id", i, "name", ALARM_NAMES[i], "setting", d.alarmOn.get(i) ? 1 : 0));
                }
                return new Reply(200, gson.toJson(types));
            case "setAlarmSetting":
                int type = num(p.get("alarmId"), 0);
                if (type < 1 || type >= ALARM_NAMES.length) {
                    return new Reply(400, ErrorHandler.alarmNotFound);
                }
                d.alarmOn.put(type, Boolean.parseBoolean(p.get("setting")));
                return new Reply(200, OK);
            case "deviceRenew":
            case "deviceExtending":
                return payment(userById(d.userId), name, p, d);
            case "emergencyRenew":
                if (!LocalDate.now().isAfter(d.expire)) {
                    return new Reply(406, gson.toJson(obj("message", "the device has not expired")));
                }
                if (d.lastEmergency != null && d.lastEmergency.isAfter(now().minusYears(1))) {
                    return new Reply(403, gson.toJson(obj("message", "emergency renewal is allowed once a year")));
                }
                d.lastEmergency = now();
                d.expire = LocalDate.now().plusDays(num(setting("emergencyDays"), 7));
                log("device " + d.id + " emergency renewal until " + d.expire);
                return new Reply(200, OK);
            default:
        }
        String[] getter = {"getBatteryLow", "lowBatteryAlarm", "getPowerOff", "powerOffAlarm", "getDisplacement",
                "movingAlarm", "getOverSpeed", "overSpeedAlarm", "getVibration", "vibrationAlarm", "getCenterNumber",
                "centerNumber", "getSosNumbers", "sosNumber", "getOilStatus", "remoteControl"};
        for (int i = 0; i < getter.length; i += 2) {
            if (getter[i].equals(name)) {
                return json(setting(d, getter[i + 1]));
            }
        }
        if (!Arrays.asList("lowBatteryAlarm", "powerOffAlarm", "movingAlarm", "overSpeedAlarm", "vibrationAlarm",
                "centerNumber", "sosNumber", "remoteControl", "x3Control", "manualCommand", "accAlarm", "doorAlarm",
                "changeGmt", "balanceDevice").contains(name)) {
            return new Reply(404, gson.toJson(obj("message", "no such path /api/" + name)));
        }
        if (!online(d)) {
            return new Reply(406, ErrorHandler.errorOfflineDevice);
        }
        StringBuilder command = new StringBuilder(name);
        Map<String, Object> stored = setting(d, name);
        for (Map.Entry<String, String> e : new java.util.TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("token") && !e.getKey().equals("deviceId")) {
                command.append(' ').append(e.getKey()).append('=').append(e.getValue());
                if (!e.getKey().equals("password")) {
                    stored.put(e.getKey(), value(e.getValue()));
                }
            }
        }
        if (name.equals("sosNumber") || name.equals("centerNumber")) {
            String key = name.equals("sosNumber") ? "phoneNumbers" : "phoneNumber";
            List<String> numbers = new ArrayList<>(numbers(d.settings.get(name + "List")));
            List<String> sent = Arrays.asList(String.valueOf(p.getOrDefault(key, "")).split("[,;\\s]+"));
            if (Boolean.parseBoolean(p.get("delete"))) {
                numbers.removeAll(sent);
                if (sent.size() == 1 && sent.get(0).isEmpty()) {
                    numbers.clear();
                }
            } else if (name.equals("centerNumber")) {
                numbers = new ArrayList<>(sent);
            } else {
                for (String n : sent) {
                    if (!n.isEmpty() && !numbers.contains(n)) {
                        numbers.add(n);
                    }
                }
            }
            numbers.remove("");
            d.settings.put(name + "List", obj("numbers", numbers));
            stored.clear();
            stored.put(key, name.equals("sosNumber") ? numbers : numbers.isEmpty() ? "" : numbers.get(0));
        }
        if (name.equals("movingAlarm")) {
            d.anchor = null;
        }
        d.commands.add(command.toString());
        d.pending.add(command.toString());
        log("COMMAND to " + d.imei + ": " + command);
        return new Reply(200, OK);
    }

    @SuppressWarnings("unchecked")
    private static List<String> numbers(Map<String, Object> m) {
        return m == null ? new ArrayList<>() : (List<String>) m.get("numbers");
    }

    /** The stored setting of a device for a setting call, created with its defaults. */
    private Map<String, Object> setting(Device d, String name) {
        Map<String, Object> s = d.settings.get(name);
        if (s == null) {
            String[] keys;
            switch (name) {
                case "powerOffAlarm":
                    keys = new String[]{"active", "mode", "time1", "time2"};
                    break;
                case "movingAlarm":
                    keys = new String[]{"active", "mode", "radius"};
                    break;
                case "overSpeedAlarm":
                    keys = new String[]{"active", "speed", "time", "mode"};
                    break;
                case "lowBatteryAlarm":
                case "vibrationAlarm":
                    keys = new String[]{"active", "mode"};
                    break;
                default:
                    keys = new String[0];
            }
            s = new LinkedHashMap<>();
            for (String k : keys) {
                s.put(k, k.equals("active") ? (Object) false : (Object) 0);
            }
            if (name.equals("centerNumber")) {
                s.put("phoneNumber", "");
            } else if (name.equals("sosNumber")) {
                s.put("phoneNumbers", new ArrayList<>());
            } else if (name.equals("remoteControl")) {
                s.put("disable", false);
            }
            d.settings.put(name, s);
        }
        return s;
    }

    private static Object value(String v) {
        if (v.equals("true") || v.equals("false")) {
            return Boolean.parseBoolean(v);
        }
        return v.matches("-?[0-9]{1,9}") ? (Object) Integer.parseInt(v) : v;
    }

    private void setFence(Fence f, Map<String, String> p) {
        f.lat = p.getOrDefault("latitude", f.lat);
        f.lng = p.getOrDefault("longitude", f.lng);
        f.radius = num(p.get("radius"), f.radius);
        f.alarmType = num(p.get("alarmType"), f.alarmType);
        f.mode = p.getOrDefault("mode", f.mode);
        f.name = p.getOrDefault("fenceName", f.name);
        f.inside = null;
    }

    private Reply playBack(Device d, Map<String, String> p) {
        LocalDateTime from = date(p.get("startDate"));
        LocalDateTime to = date(p.get("endDate"));
        if (from == null || to == null || to.isBefore(from)) {
            return new Reply(400, ErrorHandler.notDataFoundForReplay);
        }
        long days = ChronoUnit.DAYS.between(from.toLocalDate(), to.toLocalDate());
        if (days > num(setting("playbackDays"), 7)
                || from.toLocalDate().isBefore(LocalDate.now().minusDays(31L * num(setting("playbackMonths"), 3)))) {
            return new Reply(406, ErrorHandler.notDataFoundForReplay);
        }
        int last = num(p.get("lastLocationId"), 0);
        List<Object> out = new ArrayList<>();
        for (Position pos : d.positions) {
            if (pos.id > last && !pos.time.isBefore(from) && !pos.time.isAfter(to)) {
                out.add(obj("id", pos.id, "latitude", pos.lat, "longitude", pos.lng, "speed", pos.speed,
                        "englishDate", pos.time.format(TIME)));
            }
        }
        return out.isEmpty() ? new Reply(404, ErrorHandler.notDataFoundForReplay) : new Reply(200, gson.toJson(out));
    }

    /** userDeviceTracks: new positions since each lastLocationId (only the latest for 0); userDeviceTrack: the latest. */
    private Reply tracks(User u, Map<String, String> p) {
        Map<Integer, Integer> wanted = new LinkedHashMap<>();
        if (!empty(p.get("data")) && p.get("data").trim().startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(p.get("data")).getAsJsonArray()) {
                JsonElement last = e.getAsJsonObject().get("lastLocationId");
                wanted.put(e.getAsJsonObject().get("deviceId").getAsInt(), last == null || last.isJsonNull() ? 0 : last.getAsInt());
            }
        } else {
            for (Device d : devicesOf(u)) {
                wanted.put(d.id, 0);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Integer> w : wanted.entrySet()) {
            Device d = own(u, w.getKey());
            if (d == null) {
                continue;
            }
            List<Object> locations = new ArrayList<>();
            for (Position pos : since(d, w.getValue(), num(p.get("count"), 0))) {
                locations.add(location(pos));
            }
            // a device with nothing new is answered with no locations, as the app reads it
            out.add(obj("deviceId", String.valueOf(d.id), "location", locations));
        }
        return new Reply(200, gson.toJson(out));
    }

    /** Positions after lastId, oldest first; for lastId 0 only the latest; at most count (newest) when count > 0. */
    private static List<Position> since(Device d, int lastId, int count) {
        List<Position> list = new ArrayList<>();
        for (Position pos : d.positions) {
            if (pos.id > lastId) {
                list.add(pos);
            }
        }
        int keep = lastId == 0 ? Math.min(1, list.size()) : count > 0 ? Math.min(count, list.size()) : list.size();
        return list.subList(list.size() - keep, list.size());
    }

    private Reply alarmList(User u, Map<String, String> p) {
        List<Integer> ids = new ArrayList<>();
        if (p.containsKey("devices")) {
            for (String s : p.get("devices").replaceAll("[\\[\\]\"]", "").split("[,\\s]+")) {
                if (!s.isEmpty()) {
                    ids.add(num(s, -1));
                }
            }
        } else {
            ids.add(num(p.get("deviceId"), -1));
        }
        List<Object> out = new ArrayList<>();
        for (int i = alarms.size() - 1; i >= 0; i--) {
            Alarm a = alarms.get(i);
            if (ids.contains(a.deviceId) && own(u, a.deviceId) != null) {
                out.add(alarm(a));
            }
        }
        int offset = Math.min(num(p.get("offset"), 0), out.size());
        return new Reply(200, gson.toJson(p.containsKey("devices") ? out : out.subList(offset, Math.min(offset + 20, out.size()))));
    }

    // ------------------------------------------------------------------ news and tickets

    private Reply support(User u, String name, Map<String, String> p) {
        switch (name) {
            case "getNews":
                List<Object> items = new ArrayList<>();
                for (News n : news) {
                    if (n.id > num(p.get("lastNewsId"), 0)) {
                        items.add(news(n));
                    }
                }
                return json(obj("news", items));
            case "getNewsDetail":
                for (News n : news) {
                    if (n.id == num(p.get("newsId"), -1)) {
                        return json(news(n));
                    }
                }
                return new Reply(404, ErrorHandler.newsNoContent);
            case "getTicketList":
            case "getTickets":
                List<Object> rows = new ArrayList<>();
                for (Ticket t : tickets) {
                    if (t.userId == u.id && t.id > num(p.get("lastTicketId"), 0)) {
                        rows.add(ticket(t, "pkId"));
                    }
                }
                return json(obj("tickets", rows));
            case "getTicketDetail":
                Ticket first = ticket(num(p.get("ticket_id"), -1));
                if (first == null || first.userId != u.id) {
                    return new Reply(400, ErrorHandler.ticketNoContent);
                }
                List<Object> thread = new ArrayList<>();
                for (Ticket t : tickets) {
                    if (t.ticketId == first.id) {
                        thread.add(ticket(t, "id"));
                    }
                }
                return json(obj("tickets", thread));
            case "newTicket":
                if (empty(p.get("subject")) || empty(p.get("message"))) {
                    return new Reply(400, ErrorHandler.ticketNoContent);
                }
                return json(obj("ticket", ticket(addTicket(u.id, p.get("subject"), p.get("message"),
                        num(p.get("priority"), 3), null, false), "pkId")));
            case "replyTicket":
                Ticket open = ticket(num(p.get("ticketId"), -1));
                if (open == null || open.userId != u.id || empty(p.get("message"))) {
                    return new Reply(400, ErrorHandler.ticketNoContent);
                }
                return json(obj("ticket", ticket(addTicket(u.id, open.subject, p.get("message"), open.priority,
                        open.id, false), "pkId")));
            default:
                for (Ticket t : tickets) {
                    if (t.ticketId == num(p.get("ticketId"), -1) && t.userId == u.id && t.support) {
                        t.read = true;
                    }
                }
                return new Reply(200, OK);
        }
    }

    private Ticket addTicket(int userId, String subject, String message, int priority, Integer replyTo, boolean support) {
        Ticket t = new Ticket();
        t.id = ++seq;
        t.ticketId = replyTo == null ? t.id : replyTo;
        t.replyId = replyTo;
        t.userId = userId;
        t.subject = subject;
        t.message = message;
        t.priority = priority;
        t.support = support;
        t.read = !support;
        t.time = now();
        tickets.add(t);
        return t;
    }

    // ------------------------------------------------------------------ renewal, recharge, bank

    private Reply payment(User u, String name, Map<String, String> p, Device d) {
        List<Object> list = new ArrayList<>();
        switch (name) {
            case "getRenewsBank":
                for (String[] b : BANKS) {
                    list.add(obj("id", Integer.parseInt(b[0]), "name", b[1]));
                }
                return new Reply(200, gson.toJson(list));
            case "getRenewPrice":
                for (Object[] plan : PLANS) {
                    list.add(obj("id", plan[0], "name", plan[1], "time", plan[2], "price", plan[3]));
                }
                return new Reply(200, gson.toJson(list));
            case "deviceExtending":
                // a card-to-card transfer the bank cannot confirm: recorded, and answered unpaid
                log("BANK card transfer for device " + d.id + " " + p + ": not found");
                return new Reply(402, gson.toJson(obj("status", "unpaid")));
            default:
        }
        int bank = num(p.containsKey("bankId") ? p.get("bankId") : p.get("bank"), 0);
        if (bank < 1 || bank > BANKS.length) {
            return new Reply(400, gson.toJson(obj("message", "unknown bank")));
        }
        String detail;
        if (name.equals("deviceRenew")) {
            int plan = num(p.get("time"), 0);
            if (plan < 1 || plan > PLANS.length) {
                return new Reply(400, gson.toJson(obj("message", "unknown plan")));
            }
            detail = "device " + d.id + " plan " + PLANS[plan - 1][1] + " price " + PLANS[plan - 1][3];
        } else {
            int price = num(p.get("price"), 0);
            if (!Arrays.asList("MTN", "MCI", "RTL").contains(p.get("operator")) || price <= 0 || empty(p.get("phone"))) {
                return new Reply(400, gson.toJson(obj("message", "operator, price and phone are required")));
            }
            detail = "SIM " + p.get("phone") + " " + p.get("operator") + " price " + price;
        }
        Payment pay = new Payment();
        pay.authority = UUID.randomUUID().toString().replace("-", "");
        pay.kind = name;
        pay.detail = detail + " bank " + BANKS[bank - 1][1];
        pay.userId = u.id;
        payments.put(pay.authority, pay);
        return json(obj("url", baseUrl() + "bank/pay?authority=" + pay.authority));
    }

    // ------------------------------------------------------------------ device reports

    private Position report(Device d, double lat, double lng, int speed, String course, String alarm, String gps,
                            LocalDateTime time, String ip, String port) {
        Position pos = new Position();
        pos.id = ++seq;
        pos.lat = lat;
        pos.lng = lng;
        pos.speed = speed;
        String c = digits(course == null ? "00" : course);
        pos.course = c.length() < 2 ? ("00" + c).substring(c.length()) : c;
        pos.gps = gps == null ? "1" : gps;
        pos.received = now();
        pos.time = time == null ? pos.received : time;
        d.positions.add(pos);
        d.positions.sort((a, b) -> a.time.compareTo(b.time));
        d.lastSeen = pos.received;
        if (speed > 0 || d.movedAt == null) {
            d.movedAt = pos.received;
        }
        d.ip = ip;
        d.port = port;
        if (alarm != null && alarmType(alarm) > 0) {
            raise(d, alarmType(alarm), pos);
        }
        Map<String, Object> over = d.settings.get("overSpeedAlarm");
        if (over != null && Boolean.TRUE.equals(over.get("active")) && speed > num(String.valueOf(over.get("speed")), Integer.MAX_VALUE)) {
            raise(d, 5, pos);
        }
        Map<String, Object> moving = d.settings.get("movingAlarm");
        if (moving != null && Boolean.TRUE.equals(moving.get("active"))) {
            if (d.anchor != null && meters(d.anchor[0], d.anchor[1], lat, lng) > num(String.valueOf(moving.get("radius")), 0)) {
                raise(d, 4, pos);
                d.anchor = null;
            }
            if (d.anchor == null) {
                d.anchor = new double[]{lat, lng};
            }
        }
        for (Fence f : fences) {
            if (f.deviceId == d.id && f.active) {
                boolean inside = meters(dbl(f.lat), dbl(f.lng), lat, lng) <= f.radius;
                // alarmType as the app's zone dialog sends it: 1 on entering, 2 on leaving, 3 on both
                if (f.inside != null && f.inside != inside && f.alarmType != (inside ? 2 : 1)) {
                    raise(d, inside ? 10 : 7, pos);
                }
                f.inside = inside;
            }
        }
        return pos;
    }

    private void raise(Device d, int type, Position pos) {
        if (!d.alarmOn.getOrDefault(type, true)) {
            return;
        }
        Alarm a = new Alarm();
        a.id = ++seq;
        a.deviceId = d.id;
        a.type = type;
        a.at = pos;
        alarms.add(a);
        User u = userById(d.userId);
        // The push is only printed with the user's stored push token; no push service is called,
        // so nothing reaches the phone.
        log("PUSH to " + (u == null ? null : u.pushToken) + ": alarmId=" + a.id + " " + ALARM_NAMES[type] + " " + d.name);
    }

    private static int alarmType(String alarm) {
        for (int i = 1; i < ALARM_KEYS.length; i++) {
            if (ALARM_KEYS[i].equalsIgnoreCase(alarm) || String.valueOf(i).equals(alarm.trim())) {
                return i;
            }
        }
        return 0;
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ JSON of the objects

    private Map<String, Object> device(Device d) {
        Position last = d.positions.isEmpty() ? null : d.positions.get(d.positions.size() - 1);
        String still = "";
        if (d.movedAt != null) {
            long s = Duration.between(d.movedAt, now()).getSeconds();
            still = String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return obj("id", d.id, "userId", d.userId, "deviceName", d.name, "deviceModel", "", "deviceType", d.type,
                "deviceImei", d.imei, "devicePhone", d.phone, "carPelak", d.plate, "carOwner", d.owner,
                "carOwnerPhone", d.ownerPhone, "carOwnerCellPhone", d.ownerCell, "color", d.color,
                "expireDate", d.expire.toString(), "deviceIp", d.ip, "devicePort", d.port,
                "isConnected", online(d) ? 1 : 0, "expire", LocalDate.now().isAfter(d.expire), "staticTime", still,
                "inFreeSupport", d.created.isAfter(now().minusYears(1)), "lastLocation", last == null ? null : location(last));
    }

    private boolean online(Device d) {
        return d.lastSeen != null && Duration.between(d.lastSeen, now()).getSeconds() <= num(setting("offlineAfter"), 300);
    }

    private static Map<String, Object> location(Position p) {
        return obj("id", p.id, "latitude", text(p.lat), "longitude", text(p.lng), "speed", String.valueOf(p.speed),
                "course", p.course, "gpsInformation", p.gps, "createdAt", p.time.format(TIME),
                "updatedAt", p.received.format(TIME));
    }

    private static Map<String, Object> alarm(Alarm a) {
        return obj("id", a.id, "deviceId", a.deviceId, "alarmType", a.type, "latitude", text(a.at.lat),
                "longitude", text(a.at.lng), "speed", String.valueOf(a.at.speed), "createdAt", a.at.time.format(TIME));
    }

    private static Map<String, Object> fence(Fence f) {
        return obj("id", f.id, "latitude", f.lat, "longitude", f.lng, "radius", f.radius, "alarmType", f.alarmType,
                "mode", f.mode, "fenceName", f.name, "isActive", f.active ? 1 : 0);
    }

    private static Map<String, Object> news(News n) {
        return obj("newsId", n.id, "subject", n.subject, "newsText", n.text, "createdAt", n.time.format(TIME));
    }

    private static Map<String, Object> ticket(Ticket t, String idKey) {
        String time = t.time.format(TIME);
        return obj(idKey, t.id, "ticketId", t.ticketId, "replyId", t.replyId, "sender", t.support ? 0 : t.userId,
                "receipt", t.support ? t.userId : 0, "isSupport", t.support ? 1 : 0, "statusId", t.support ? 2 : 1,
                "subject", t.subject, "message", t.message, "priority", t.priority, "replyFromAdmin", t.support ? 1 : 0,
                "isDelete", 0, "isEdit", 0, "isRead", t.read ? 1 : 0, "created_at", time, "updated_at", time);
    }

    // ------------------------------------------------------------------ lookups and helpers

    private User userById(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    /** Finds a user by phone as the app sends it: plain, or encrypted by the app's cipher. */
    private User userByPhone(String phone) {
        if (empty(phone)) {
            return null;
        }
        String plain = plainPhone(phone);
        for (User u : users) {
            if (u.phone.equals(plain) || phone.equals(u.phoneSent)) {
                return u;
            }
        }
        return null;
    }

    private Device deviceByImei(String imei) {
        for (Device d : devices) {
            if (d.imei.equals(imei)) {
                return d;
            }
        }
        return null;
    }

    private List<Device> devicesOf(User u) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices) {
            if (d.userId == u.id) {
                list.add(d);
            }
        }
        return list;
    }

    private Device own(User u, int deviceId) {
        for (Device d : devices) {
            if (d.id == deviceId && d.userId == u.id) {
                return d;
            }
        }
        return null;
    }

    private Fence fence(User u, int fenceId) {
        for (Fence f : fences) {
            if (f.id == fenceId && own(u, f.deviceId) != null) {
                return f;
            }
        }
        return null;
    }

    private Ticket ticket(int id) {
        for (Ticket t : tickets) {
            if (t.id == id && t.replyId == null) {
                return t;
            }
        }
        return null;
    }

    private void newCode(User u, String to) {
        String code;
        do {
            code = String.valueOf(10000 + random.nextInt(90000));
        } while (codeTaken(code));
        u.code = code;
        sendSms(to, "Your activation code: " + code, code);
    }

    private boolean codeTaken(String code) {
        for (User u : users) {
            if (code.equals(u.code)) {
                return true;
            }
        }
        return false;
    }

    private void sendSms(String to, String text, String code) {
        // Nothing is texted: the message is only kept in memory for lastSms, lastSmsCode and
        // /operator/sms and printed, whereas an SMS gateway would deliver it to the phone.
        sms.add(new String[]{to, text, code});
        log("SMS to " + to + ": " + text);
    }

    /**
     * The app encrypts phones and passwords with its model.GtcTracker before sending them; the server
     * shares that cipher. It is looked up on the class path; without it values stay opaque.
     */
    private void loadCipher() {
        try {
            Class<?> c = Class.forName("com.project.gtctracker.model.GtcTracker");
            cipher = c.getConstructor().newInstance();
            encrypt = c.getMethod("encrypt", String.class);
            decrypt = c.getMethod("decrypt", String.class);
        } catch (Throwable e) {
            cipher = null;
            log("no app cipher on the class path (" + e + "): phones and passwords are compared as sent");
        }
    }

    private String plain(String value) {
        try {
            return cipher == null || value == null ? null : (String) decrypt.invoke(cipher, value);
        } catch (Throwable e) {
            return null;
        }
    }

    private String encrypted(String value) {
        try {
            return cipher == null ? value : (String) encrypt.invoke(cipher, value);
        } catch (Throwable e) {
            return value;
        }
    }

    private String plainPhone(String phone) {
        String d = digits(phone);
        if (d.matches("\\+?[0-9]+")) {
            return d;
        }
        String p = plain(phone);
        return p != null && digits(p).matches("\\+?[0-9]+") ? digits(p) : phone;
    }

    /** Parses a date-time "Y-M-D H:m[:s]"; years before 1700 are Jalali and converted to Gregorian. */
    private static LocalDateTime date(String text) {
        Matcher m = Pattern.compile("(\\d+)[-/](\\d+)[-/](\\d+)(?:[ T]+(\\d+):(\\d+)(?::(\\d+))?)?").matcher(digits(text == null ? "" : text).trim());
        if (!m.matches()) {
            return null;
        }
        int y = Integer.parseInt(m.group(1));
        int mo = Integer.parseInt(m.group(2));
        int d = Integer.parseInt(m.group(3));
        if (y < 1700) {
            int[] g = jalaliToGregorian(y, mo, d);
            y = g[0];
            mo = g[1];
            d = g[2];
        }
        return LocalDateTime.of(y, mo, d, m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
    }

    /** Jalali (Solar Hijri) year, month, day to Gregorian {year, month, day}. */
    static int[] jalaliToGregorian(int jy, int jm, int jd) {
        jy += 1595;
        int days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = days + 1;
        int[] month = {0, 31, (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0 ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 13 && gd > month[gm]) {
            gd -= month[gm++];
        }
        return new int[]{gy, gm, gd};
    }

    /** Turns Persian and Arabic-Indic digits into ASCII ones. */
    private static String digits(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            b.append(c >= '\u06F0' && c <= '\u06F9' ? (char) (c - '\u06F0' + '0')
                    : c >= '\u0660' && c <= '\u0669' ? (char) (c - '\u0660' + '0') : c);
        }
        return b.toString();
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private Reply json(Object o) {
        return new Reply(200, gson.toJson(o));
    }

    private String setting(String name) {
        return settings.get(name);
    }

    private static String text(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(digits(s).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double dbl(String s) {
        return Double.parseDouble(digits(s).trim());
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    private void log(String text) {
        System.out.println("[backend] " + LocalDateTime.now().withNano(0).format(TIME) + " " + text);
    }
}
