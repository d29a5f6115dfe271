// Stand-in for the cloud, the server that holds the users' accounts and commands their eLANs from
// afar. It serves, on 127.0.0.1 and free ports, over TLS with a self-signed certificate made at
// start (by the JDK's keytool; trustStore() holds it for the app's side): the JSON-RPC of
// POST /auth (auth.login, auth.register, auth.register_finalize, auth.password_reset) and of
// POST /rpc with Basic "user:key" (signout, get_devices, get_rooms, get_room, get_scenes,
// get_autosh, do_action, delete_device, create_scene, edit_scene, delete_scene, create_autosh,
// edit_autosh, delete_autosh), and the websocket /wss: after {"service":"login"} with a good user
// and password it answers {"action":"connected"} and then pushes each change of that account's
// devices ({"action":"event", mac, addresses, values}), scenes and schedules. It keeps the
// accounts, eLANs, rooms, devices, scenes and schedules it is loaded with (see SampleAccount) and
// what the calls change; a registration's token is "mailed" to mailbox().
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {

    static final String PASSWORD = "cloud-stand-in";
    static final String[] SCHEDULE_TYPES = {"switch", "diming", "shutters", "white", "rgb"};
    static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    /** accounts: e-mail -> {password, key, token, elans: [mac]}; elans: mac -> {name, version, rooms, scenes, autosh}. */
    final JSONObject accounts;
    final JSONObject elans;
    /** The last mail the cloud sent to each address: the token of a registration or a reset. */
    final Map<String, String> mailbox = new HashMap<>();

    File dir;
    HttpsServer https;
    ExecutorService workers;
    Push push;

    CloudServer(JSONObject data) throws JSONException {
        accounts = data.getJSONObject("accounts");
        elans = data.getJSONObject("elans");
    }

    /** Starts the cloud with what it holds (see SampleAccount.json()); its ports are free ones on 127.0.0.1. */
    public static CloudServer start(JSONObject data) throws Exception {
        CloudServer cloud = new CloudServer(data);
        cloud.dir = Files.createTempDirectory("cloud").toFile();
        cloud.dir.deleteOnExit();
        SSLContext tls = cloud.selfSigned();
        cloud.workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-https");
            t.setDaemon(true);
            return t;
        });
        cloud.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        cloud.https.setHttpsConfigurator(new HttpsConfigurator(tls));
        cloud.https.createContext("/auth", cloud::serve);
        cloud.https.createContext("/rpc", cloud::serve);
        cloud.https.setExecutor(cloud.workers);
        cloud.https.start();
        cloud.push = cloud.new Push();
        cloud.push.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        cloud.push.setReuseAddr(true);
        cloud.push.setDaemon(true);
        cloud.push.start();
        if (!cloud.push.started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("websocket did not start");
        }
        return cloud;
    }

    public void stop() {
        https.stop(0);
        workers.shutdownNow();
        try {
            push.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** host:port of the JSON-RPC, for the app's CLOUD_HOST setting. */
    public String host() {
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    /** host:port of the websocket, for the app's CLOUD_WSS_HOST setting. */
    public String wssHost() {
        return "127.0.0.1:" + push.getPort();
    }

    /** A PKCS12 store (password PASSWORD) with the cloud's certificate, for javax.net.ssl.trustStore. */
    public String trustStore() {
        return new File(dir, "cloud-trust.p12").getPath();
    }

    /** Makes this JVM trust the cloud's certificate, as a device does with a CA that it installed. */
    public void trustOnThisMachine() {
        System.setProperty("javax.net.ssl.trustStore", trustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public synchronized String mailbox(String email) {
        return mailbox.get(email);
    }

    public synchronized JSONObject account(String email) {
        return accounts.optJSONObject(email);
    }

    /** The device with that address on that eLAN, as get_room gives it. */
    public synchronized JSONObject device(String mac, int address) throws JSONException {
        return new JSONObject(find(mac, address).toString());
    }

    public int websocketClients() {
        return push.getConnections().size();
    }

    /**
     * The certificate is made once for the JVM (its key store is named by the system property
     * cloud.keys), so that what trusted one start of the cloud trusts the next.
     */
    SSLContext selfSigned() throws Exception {
        File keys;
        synchronized (System.class) {
            keys = new File(System.getProperty("cloud.keys", new File(dir, "cloud-keys.p12").getPath()));
            if (!keys.exists()) {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "cloud", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                        "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1",
                        "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                        .redirectErrorStream(true).start();
                String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool: " + out);
                }
                keys.deleteOnExit();
                System.setProperty("cloud.keys", keys.getPath());
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("cloud", store.getCertificate("cloud"));
        new File(trustStore()).deleteOnExit();
        try (OutputStream o = new FileOutputStream(trustStore())) {
            trust.store(o, PASSWORD.toCharArray());
        }
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(store, PASSWORD.toCharArray());
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tm.init(trust);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        return tls;
    }

    // ---------------------------------------------------------------------------------------
    // JSON-RPC
    // ---------------------------------------------------------------------------------------

    void serve(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            JSONObject call = new JSONObject(body.toString(StandardCharsets.UTF_8));
            answer.put("jsonrpc", "2.0").put("id", call.opt("id"));
            JSONObject params = call.optJSONObject("params") != null ? call.getJSONObject("params") : new JSONObject();
            Object result;
            synchronized (this) {
                if (exchange.getHttpContext().getPath().equals("/auth")) {
                    result = auth(call.getString("method"), params);
                } else {
                    String user = user(exchange.getRequestHeaders().getFirst("Authorization"));
                    result = user == null ? new Refusal(401, "unauthorized") : rpc(user, call.getString("method"), params);
                }
            }
            if (result instanceof Refusal) {
                answer.put("error", new JSONObject().put("code", ((Refusal) result).code).put("message", ((Refusal) result).message));
            } else {
                answer.put("result", result);
            }
        } catch (Exception e) {
            try {
                answer.put("error", new JSONObject().put("code", -32602).put("message", String.valueOf(e)));
            } catch (JSONException ignored) {
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static class Refusal {
        final int code;
        final String message;

        Refusal(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    Object auth(String method, JSONObject params) throws JSONException {
        switch (method) {
            case "auth.login": {
                JSONObject account = accounts.optJSONObject(params.optString("user"));
                if (account == null || !account.has("password") || !account.getString("password").equals(params.optString("pwd"))) {
                    return new Refusal(401, "wrong user or password");
                }
                String key = UUID.randomUUID().toString().replace("-", "");
                account.put("key", key);
                return key;
            }
            case "auth.register": {
                String email = params.getString("email");
                JSONObject account = accounts.optJSONObject(email);
                if (account != null && account.has("password")) {
                    return new Refusal(409, "account exists");
                }
                if (account == null) {
                    accounts.put(email, account = new JSONObject().put("elans", new JSONArray()));
                }
                return mailToken(email, account);
            }
            case "auth.password_reset": {
                String email = params.getString("email");
                JSONObject account = accounts.optJSONObject(email);
                return account == null ? new Refusal(404, "no such account") : mailToken(email, account);
            }
            case "auth.register_finalize": {
                JSONObject account = accounts.optJSONObject(params.getString("email"));
                if (account == null || !params.getString("token").equals(account.optString("token", null))) {
                    return new Refusal(400, "wrong token");
                }
                account.remove("token");
                account.remove("key");
                account.put("password", params.getString("password"));
                return true;
            }
            default:
                return new Refusal(-32601, "no method " + method);
        }
    }

    boolean mailToken(String email, JSONObject account) throws JSONException {
        String token = UUID.randomUUID().toString().substring(0, 8);
        account.put("token", token);
        mailbox.put(email, token);
        return true;
    }

    /** The e-mail of the Basic "user:key" when the key is that account's current one. */
    String user(String authorization) {
        try {
            String[] pair = new String(Base64.getMimeDecoder().decode(authorization.substring("Basic ".length())), StandardCharsets.UTF_8).split(":", 2);
            String email = URLDecoder.decode(pair[0], "UTF-8");
            JSONObject account = accounts.optJSONObject(email);
            return account != null && pair[1].equals(account.optString("key", null)) ? email : null;
        } catch (Exception e) {
            return null;
        }
    }

    Object rpc(String user, String method, JSONObject params) throws JSONException {
        JSONObject account = accounts.getJSONObject(user);
        if (method.equals("signout")) {
            account.remove("key");
            return true;
        }
        if (method.equals("get_devices")) {
            JSONObject devices = new JSONObject();
            JSONArray macs = account.getJSONArray("elans");
            for (int i = 0; i < macs.length(); i++) {
                devices.put(String.valueOf(i + 1), new JSONObject().put("name", elans.getJSONObject(macs.getString(i)).getString("name")).put("MAC", macs.getString(i)));
            }
            return devices;
        }
        String mac = params.getString("mac");
        if (!owns(account, mac)) {
            return new Refusal(403, "not an eLAN of this account");
        }
        JSONObject elan = elans.getJSONObject(mac);
        switch (method) {
            case "get_rooms": {
                JSONObject rooms = new JSONObject();
                for (Iterator<String> ids = elan.getJSONObject("rooms").keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    rooms.put(id, elan.getJSONObject("rooms").getJSONObject(id).getString("name"));
                }
                return rooms;
            }
            case "get_room": {
                for (Iterator<String> ids = elan.getJSONObject("rooms").keys(); ids.hasNext(); ) {
                    JSONObject room = elan.getJSONObject("rooms").getJSONObject(ids.next());
                    if (room.getString("name").equals(params.getString("room"))) {
                        JSONObject answer = new JSONObject(room.getJSONObject("devices").toString());
                        return answer.put("room_type", room.getString("room_type"));
                    }
                }
                return new Refusal(404, "no such room");
            }
            case "get_scenes":
                return new JSONObject(elan.getJSONObject("scenes").toString()).put("version", elan.getString("version"));
            case "get_autosh":
                return new JSONObject(elan.getJSONObject("autosh").toString()).put("version", elan.getString("version"));
            case "do_action":
                return doAction(user, mac, params);
            case "delete_device": {
                JSONArray macs = account.getJSONArray("elans");
                for (int i = 0; i < macs.length(); i++) {
                    if (macs.getString(i).equals(mac)) {
                        macs.remove(i);
                    }
                }
                return true;
            }
            case "create_scene":
            case "edit_scene": {
                int id = params.getInt("scene_id") > 0 ? params.getInt("scene_id") : next(elan.getJSONObject("scenes"));
                elan.getJSONObject("scenes").put(String.valueOf(id), new JSONObject()
                        .put("label", params.getString("label")).put("scene_id", id)
                        .put("type", params.optInt("icon_type")).put("add_val", params.optJSONArray("dev_val_list")));
                send(user, new JSONObject().put("action", "alter_scene").put("result", true).put("mac", mac).put("scene_id", id));
                return id;
            }
            case "delete_scene":
            case "delete_autosh": {
                boolean scene = method.equals("delete_scene");
                String id = String.valueOf(params.getLong(scene ? "scene_id" : "schedule_id"));
                boolean removed = elan.getJSONObject(scene ? "scenes" : "autosh").remove(id) != null;
                JSONObject event = new JSONObject().put("action", scene ? "delete_scene" : "delete_autosh").put("result", removed).put("mac", mac)
                        .put(scene ? "scene_id" : "schedule_id", Integer.parseInt(id));
                send(user, removed ? event : event.put("err_code", 254));
                return removed ? (Object) true : new Refusal(404, "no such id");
            }
            case "create_autosh":
            case "edit_autosh": {
                int id = params.getInt("schedule_id") > 0 ? params.getInt("schedule_id") : next(elan.getJSONObject("autosh"));
                elan.getJSONObject("autosh").put(String.valueOf(id), schedule(id, params));
                send(user, new JSONObject().put("action", "alter_autosh").put("result", true).put("mac", mac).put("schedule_id", id));
                return id;
            }
            default:
                return new Refusal(-32601, "no method " + method);
        }
    }

    static boolean owns(JSONObject account, String mac) throws JSONException {
        JSONArray macs = account.getJSONArray("elans");
        for (int i = 0; i < macs.length(); i++) {
            if (macs.getString(i).equals(mac)) {
                return true;
            }
        }
        return false;
    }

    static int next(JSONObject byId) {
        int max = 0;
        for (Iterator<String> ids = byId.keys(); ids.hasNext(); ) {
            max = Math.max(max, Integer.parseInt(ids.next()));
        }
        return max + 1;
    }

    /**
     * Sets the states: "dev_id" an address with one "state", or a kind with "state" as address,
     * value pairs. Each change goes out on the websocket.
     */
    Object doAction(String user, String mac, JSONObject params) throws JSONException {
        JSONArray pairs = params.optJSONArray("state");
        if (pairs == null) {
            pairs = new JSONArray().put(params.getInt("dev_id")).put(params.getLong("state"));
        }
        JSONArray addresses = new JSONArray();
        JSONArray values = new JSONArray();
        for (int i = 0; i + 1 < pairs.length(); i += 2) {
            int address = pairs.getInt(i);
            JSONObject device = find(mac, address);
            if (device == null) {
                return new Refusal(404, "no device with address " + address);
            }
            if (device.has("address")) {
                device.put("state", pairs.getLong(i + 1));
            } else {
                for (Iterator<String> names = device.getJSONObject("addresses").keys(); names.hasNext(); ) {
                    String name = names.next();
                    if (device.getJSONObject("addresses").getInt(name) == address) {
                        device.getJSONObject("states").put(name, pairs.getLong(i + 1));
                    }
                }
            }
            addresses.put(address);
            values.put(pairs.getLong(i + 1));
        }
        send(user, new JSONObject().put("action", "event").put("mac", mac).put("addresses", addresses).put("values", values));
        return true;
    }

    JSONObject find(String mac, int address) throws JSONException {
        JSONObject rooms = elans.getJSONObject(mac).getJSONObject("rooms");
        for (Iterator<String> r = rooms.keys(); r.hasNext(); ) {
            JSONObject kinds = rooms.getJSONObject(r.next()).getJSONObject("devices");
            for (Iterator<String> k = kinds.keys(); k.hasNext(); ) {
                JSONObject devices = kinds.getJSONObject(k.next());
                for (Iterator<String> d = devices.keys(); d.hasNext(); ) {
                    JSONObject device = devices.getJSONObject(d.next());
                    if (device.optInt("address", -1) == address) {
                        return device;
                    }
                    JSONObject named = device.optJSONObject("addresses");
                    for (Iterator<String> n = named != null ? named.keys() : new JSONObject().keys(); n.hasNext(); ) {
                        if (named.getInt(n.next()) == address) {
                            return device;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A schedule as the cloud keeps it, from the codes that create_autosh and edit_autosh send:
     * "modes" 5 level codes (red, green, blue or white, value: one byte each), "durations" 7 days
     * of 8 interval codes (mode in the second byte, minutes in the last two), "devices" addresses.
     */
    static JSONObject schedule(int id, JSONObject params) throws JSONException {
        String type = SCHEDULE_TYPES[params.getInt("schedule_type") - 1];
        JSONArray codes = params.getJSONArray("modes");
        JSONObject modes = new JSONObject();
        for (int i = 0; i < codes.length(); i++) {
            long c = codes.getLong(i);
            if (c == 0) {
                continue;
            }
            JSONObject level = new JSONObject();
            if (type.equals("rgb")) {
                level.put("R", c >> 24 & 0xFF).put("G", c >> 16 & 0xFF).put("B", c >> 8 & 0xFF).put("brightness", c & 0xFF);
            } else if (type.equals("white")) {
                level.put("white", c >> 8 & 0xFF).put("brightness", c & 0xFF);
            } else {
                level.put("value", type.equals("diming") ? c & 0xFF : c);
            }
            modes.put(String.valueOf(i), level);
        }
        JSONArray durations = params.getJSONArray("durations");
        JSONObject days = new JSONObject();
        for (int day = 0; day < DAYS.length; day++) {
            JSONArray intervals = new JSONArray();
            for (int k = 0; k < 8 && day * 8 + k < durations.length(); k++) {
                long c = durations.getLong(day * 8 + k);
                if (c != 0) {
                    long mode = (c >> 16 & 0xFF) + (type.equals("switch") ? 1 : 0);
                    intervals.put(new JSONObject().put("duration", c & 0xFFFF).put("mode", mode));
                }
            }
            days.put(DAYS[day], intervals);
        }
        return new JSONObject().put("label", params.getString("label")).put("autosh_id", id).put("type", type)
                .put("modes", modes).put("schedule", days).put("devices", params.getJSONArray("devices"));
    }

    // ---------------------------------------------------------------------------------------
    // websocket
    // ---------------------------------------------------------------------------------------

    void send(String user, JSONObject message) {
        for (WebSocket conn : push.getConnections()) {
            if (user.equals(conn.getAttachment())) {
                conn.send(message.toString());
            }
        }
    }

    class Push extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Push() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        /** {"service": "login", "user", "password"}: the connection then gets that account's changes. */
        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                JSONObject login = new JSONObject(message);
                JSONObject account;
                synchronized (CloudServer.this) {
                    account = accounts.optJSONObject(login.optString("user"));
                }
                if (!"login".equals(login.optString("service")) || account == null
                        || !login.optString("password").equals(account.optString("password", null))) {
                    conn.close(1008, "wrong user or password");
                    return;
                }
                conn.setAttachment(login.getString("user"));
                conn.send(new JSONObject().put("action", "connected").toString());
            } catch (JSONException e) {
                conn.close(1003, "not JSON");
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    /** Runs the cloud with the sample account until the process is stopped. */
    public static void main(String[] args) throws Exception {
        CloudServer cloud = start(SampleAccount.json());
        System.out.println("cloud stand-in: JSON-RPC on " + cloud.host() + ", websocket on " + cloud.wssHost()
                + ", certificate in " + cloud.trustStore() + " (password " + PASSWORD + "), account "
                + SampleAccount.USER + " / " + SampleAccount.PASSWORD);
        Thread.currentThread().join();
    }
}
