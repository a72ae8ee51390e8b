package com.soltetix.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server replacement: stands in for the app's servers that can't be had here (the main API,
 * the registration service on its .example hosts, maps geocoding and geolocation). One
 * com.sun.net.httpserver server inside the test JVM, on 127.0.0.1 ports 80 and 8080 (http) and
 * 443 (https, with the certificate the build makes in target/stub-keystore.p12); stubs/hosts
 * points every host name at it. It keeps what the app sends in memory (Storage) and answers
 * every query from that. Each area's endpoints are in their own file, listed in AREAS.
 *
 * start() is idempotent and serves once per JVM: Robolectric loads test classes once per
 * sandbox, so every static call here goes to the copy of this class on the system class path,
 * which owns the ports and the storage.
 */
public final class ServerReplacement {

    /** Every area of endpoints; a new area is a new file and one line here. */
    private static final Area[] AREAS = {
            new AccountApi(),
            new RegistrationApi(),
            new VipApi(),
            new GeoApi(),
            new MainApi(),
            new MeasureApi(),
            new ReportsApi(),
            new FriendsApi(),
            new SosApi(),
            new BackgroundApi(),
            new UpdatesApi(),
    };

    private static final int[] HTTP_PORTS = {80, 8080};
    private static final int HTTPS_PORT = 443;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static volatile Storage store;
    private static Router router;

    private ServerReplacement() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static void start() {
        home("startHere");
        home("pushToHere", (java.util.function.BiConsumer<String, String>) PushService::deliver);
    }

    /**
     * Test-only: marks a user (by UserIDHelo) as having paid, or not, for the VIP features that
     * get_flag_we-care reports. Nothing in the app or the stand-ins calls this.
     */
    public static void setPaid(String userIdHelo, boolean paid) {
        home("setPaidHere", userIdHelo, paid);
    }

    /**
     * The PIN the registration service last sent to an account (an e-mail, or a phone as prefix
     * and number) and that is not yet confirmed, or null. A real service would send it by SMS or
     * e-mail; here tests read it.
     */
    public static String pinFor(String email, String prefix, String number) {
        return (String) home("pinForHere", email, prefix, number);
    }

    /** Test-only: forgets everything stored, so that a test starts from an empty server. */
    public static void reset() {
        home("resetHere");
    }

    /** Test-only: an account of the outside world-account service the app can link to. */
    public static void addWorldAccount(String username, String password) {
        home("addWorldAccountHere", username, password);
    }

    /** Test-only: the main-API user id of a registration-service id, made as addUser.do makes it. */
    public static String mainUserId(String userIdHelo) {
        return (String) home("mainUserIdHere", userIdHelo);
    }

    /** Test-only: a reading held for a main-API user, as an upload would store it. */
    public static void addReading(String userId, String type, String data, String date) {
        home("addReadingHere", userId, type, data, date);
    }

    /** Test-only: a reading held with the file uploaded with it (an ECG trace: add.do part "ecgVedio"). */
    public static void addReading(String userId, String type, String data, String date, String file) {
        home("addReadingWithFileHere", userId, type, data, date, file);
    }

    /** Test-only: userId follows friendId (appstatus "1" accepted), sharing every kind; the relation id. */
    public static String addFollowing(String userId, String friendId, String appstatus) {
        return (String) home("addFollowingHere", userId, friendId, appstatus);
    }

    /** Test-only: an app version the server offers to the app checking with appCode, with its file. */
    public static void putAppVersion(int appCode, int versionCode, String versionName, int updateFlag, byte[] file) {
        home("putVersionHere", false, appCode, 0, versionCode, versionName, updateFlag, file);
    }

    /** Test-only: a firmware image the server offers for a band model (appType), with its MD5. */
    public static void putFirmware(int appCode, int model, int versionCode, String versionName, int updateFlag,
            byte[] image) {
        home("putVersionHere", true, appCode, model, versionCode, versionName, updateFlag, image);
    }

    private static void putVersionHere(boolean firmware, int code, int model, int versionCode, String versionName,
            int updateFlag, byte[] file) throws Exception {
        String md5 = null;
        if (firmware) {
            md5 = String.format("%032x", new java.math.BigInteger(1,
                    java.security.MessageDigest.getInstance("MD5").digest(file)));
        }
        Storage s = ready();
        synchronized (s) {
            s.versions.add(new Storage.Version(firmware, code, model, versionCode, versionName, updateFlag, file, md5));
        }
    }

    /** Test-only: the file sent with the user's newest reading of a type (add.do's trace part), or null. */
    public static String uploadedFile(String userId, String type) {
        return (String) home("uploadedFileHere", userId, type);
    }

    private static String uploadedFileHere(String userId, String type) throws Exception {
        Storage s = ready();
        synchronized (s) {
            for (int i = s.readings.size() - 1; i >= 0; i--) {
                Map<String, Object> r = s.readings.get(i);
                if (userId.equals(r.get("userID")) && type.equals(r.get("measuretype"))) {
                    Call.Upload file = s.readingFiles.get((Integer) r.get("id"));
                    return file == null ? null : new String(file.content, StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    /**
     * Test-only: a person who registered on another phone (an e-mail, or a phone as prefix and
     * number, confirmed), gave a name in the profile and signed in to the main API; its UserIDHelo.
     */
    public static String registeredUser(String email, String prefix, String number, String name) {
        return (String) home("registeredUserHere", email, prefix, number, name);
    }

    private static String registeredUserHere(String email, String prefix, String number, String name)
            throws Exception {
        Storage s = ready();
        synchronized (s) {
            Storage.User u = s.newUser(Storage.accountKey(email, prefix, number));
            u.email = email;
            u.prefix = prefix;
            u.number = number;
            u.confirmedDevice = "another-phone";
            u.profile.put("name", name);
            return s.mainUser(u.heloId).heloId;
        }
    }

    /** Test-only: the SOS and guardian alarms a main-API user sent, as "<endpoint> <parameters>", oldest first. */
    @SuppressWarnings("unchecked")
    public static java.util.List<String> alarms(String userId) {
        return (java.util.List<String>) home("alarmsHere", userId);
    }

    private static java.util.List<String> alarmsHere(String userId) throws Exception {
        Storage s = ready();
        synchronized (s) {
            java.util.List<String> out = new java.util.ArrayList<>();
            for (java.util.Map<String, Object> a : s.alarms) {
                if (userId.equals(a.get("userID"))) {
                    out.add(a.get("path") + " " + a);
                }
            }
            return out;
        }
    }

    private static String mainUserIdHere(String userIdHelo) throws Exception {
        Storage s = ready();
        synchronized (s) {
            return String.valueOf(s.mainUser(userIdHelo).id);
        }
    }

    private static void addReadingHere(String userId, String type, String data, String date) throws Exception {
        Storage s = ready();
        synchronized (s) {
            s.readings.add(Storage.reply("id", s.nextRowId(), "userID", userId, "measuretype", type,
                    "measureData", data, "measuredate", date));
        }
    }

    private static void addReadingWithFileHere(String userId, String type, String data, String date, String file)
            throws Exception {
        addReadingHere(userId, type, data, date);
        Storage s = ready();
        synchronized (s) {
            Object id = s.readings.get(s.readings.size() - 1).get("id");
            s.readingFiles.put((Integer) id, new Call.Upload("a" + date + ".txt", file.getBytes(StandardCharsets.UTF_8)));
        }
    }

    private static String addFollowingHere(String userId, String friendId, String appstatus) throws Exception {
        Storage s = ready();
        synchronized (s) {
            int id = s.nextRowId();
            s.friends.add(Storage.reply("friendsTableId", id, "userId", Integer.parseInt(userId),
                    "friendId", Integer.parseInt(friendId), "appstatus", appstatus, "careBloodPressure", "1",
                    "careBreathRate", "1", "careEcg", "1", "careSteps", "1", "careHeartRate", "1",
                    "careMood", "1", "careFatigue", "1", "careSleepQuality", "1"));
            return String.valueOf(id);
        }
    }

    private static Object home(String name, Object... args) {
        Class<?> home = ServerReplacement.class;
        try {
            home = Class.forName(home.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            // Not on the system class path: this copy serves.
        }
        try {
            for (Method m : home.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
            throw new IllegalStateException(name);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void startHere() throws Exception {
        if (store != null) {
            return;
        }
        Storage s = new Storage();
        Router r = new Router();
        for (Area area : AREAS) {
            area.register(r);
        }
        ExecutorService pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "server-replacement");
            t.setDaemon(true);
            return t;
        });
        HttpServer[] servers = bind();
        for (HttpServer server : servers) {
            server.createContext("/", ServerReplacement::serve);
            server.setExecutor(pool);
            server.start();
        }
        router = r;
        store = s;
        System.out.println("[server] serving on 127.0.0.1 ports 80, 8080 and 443 (https)");
    }

    /**
     * Binds all three ports or none. While another JVM on this machine holds them (another test
     * run), waits for it to end, for up to ten minutes.
     */
    private static HttpServer[] bind() throws Exception {
        long giveUp = System.currentTimeMillis() + 10 * 60 * 1000;
        boolean told = false;
        while (true) {
            HttpServer[] servers = new HttpServer[HTTP_PORTS.length + 1];
            try {
                for (int i = 0; i < HTTP_PORTS.length; i++) {
                    servers[i] = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORTS[i]), 50);
                }
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                servers[HTTP_PORTS.length] = https;
                return servers;
            } catch (BindException busy) {
                for (HttpServer server : servers) {
                    if (server != null) {
                        server.stop(0);
                    }
                }
                if (System.currentTimeMillis() > giveUp) {
                    throw busy;
                }
                if (!told) {
                    System.out.println("[server] ports 80, 8080, 443 are in use by another process; waiting");
                    told = true;
                }
                Thread.sleep(500);
            }
        }
    }

    /** The platform's TLS (Conscrypt under Robolectric) with the build's key and certificate. */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore", "target/stub-keystore.p12");
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** The storage, once the server runs. */
    private static Storage ready() throws Exception {
        startHere();
        return store;
    }

    /** The push service this JVM's app is reached through (the latest start() hands over its own). */
    private static void pushToHere(java.util.function.BiConsumer<String, String> sink) throws Exception {
        ready();
        FriendsApi.push = sink;
    }

    private static void setPaidHere(String userIdHelo, boolean paid) throws Exception {
        Storage s = ready();
        synchronized (s) {
            Storage.User u = s.usersByHeloId.get(userIdHelo);
            if (u == null) {
                throw new IllegalArgumentException("no such user: " + userIdHelo);
            }
            u.paid = paid;
        }
    }

    private static String pinForHere(String email, String prefix, String number) throws Exception {
        Storage s = ready();
        synchronized (s) {
            Storage.User u = s.usersByAccount.get(Storage.accountKey(email, prefix, number));
            return u == null ? null : u.pin;
        }
    }

    private static void addWorldAccountHere(String username, String password) throws Exception {
        Storage s = ready();
        synchronized (s) {
            s.newWorldAccount(username, password);
        }
    }

    private static synchronized void resetHere() throws Exception {
        startHere();
        store = new Storage();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json;charset=UTF-8";
        try {
            Storage s = store;
            Call call = new Call(exchange, s);
            System.out.println("[server] " + call.method + " " + call.host + call.path + " " + call.params.keySet()
                    + (call.files.isEmpty() ? "" : " files " + call.files.keySet())
                    + (call.params.containsKey("action") ? " action=" + call.params.get("action") : ""));
            Area.Endpoint endpoint = router.find(call);
            Object answer;
            if (endpoint == null) {
                status = 404;
                answer = Storage.reply("error", "no such path: " + call.path);
            } else {
                synchronized (s) {
                    answer = endpoint.answer(call);
                }
                status = call.status;
            }
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "application/octet-stream";
            } else if (answer instanceof String) {
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = "text/plain;charset=UTF-8";
            } else {
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain;charset=UTF-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }
}
