// Stand-in for the eLAN box, the house's control unit that the app talks to on the local network.
// It serves, on 127.0.0.1 and free ports, what the app's code calls: the HTTP JSON API (POST /login,
// GET /api and the urls /api gives: devices and their states, rooms, scenes, floorplans,
// configuration with device/product/room types, limits and firmware, temperature sources and
// schedules, automat schedules, weather, energy), the commands (PUT /api/devices/{id}, PUT
// /api/scenes/{id}), the saving (POST /api/scenes, with "id" to replace) and DELETE of scenes,
// new rooms and devices (POST /api/rooms, /api/devices) and changes to their info (PUT), the
// settings login (GET /LogAuth.shtml) and cloud settings (POST /set_cloud),
// the websocket named by /api's "notifications", on which each state change goes out as
// {"device": id} (and, while /set_cloud's settings enable the cloud, {"action": "connected"}),
// the clock that the time sync sets (PUT /api/configuration/time), the weather
// source that the weather settings choose (PUT /api/weather, refused with error code 2 to the
// house's "guest" user, who has no admin rights), the energy meters beside it (EnergyMeters), and
// the UDP search on 127.0.0.1:61698. It keeps the house it was
// loaded with (see SampleHouse) and the states that commands set. It also serves, without login,
// the firmware update list /fw/files/fw.info.json and the firmware files it is given (addFirmware),
// and, for a door station beside it, the camera pictures it is given (setCameraFrames) as an MJPEG
// stream (/camera/mjpeg, a frame every FRAME_INTERVAL ms) and as snapshots (/camera/snapshot, the
// next frame each time), and the door opener (/cgi-bin/accessControl.cgi), which counts the
// openings (doorOpens).
package elan;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElanBox {

    public static final int SEARCH_PORT = 61698;
    public static final String SEARCH_REQUEST = "ELAN SEARCH";
    public static final int FRAME_INTERVAL = 300;
    static final Pattern COOKIE = Pattern.compile("AuthAPI=([^;\\s]+)");

    final JSONObject house;
    final Set<String> sessions = new HashSet<>();
    final Set<String> guests = new HashSet<>();
    int configCounter = 1;
    byte[] backup = new byte[0];
    final JSONObject firmware = new JSONObject();
    final TreeMap<String, byte[]> firmwareFiles = new TreeMap<>();
    byte[][] cameraFrames = new byte[0][];
    int snapshots;
    int doorOpens;

    ServerSocket http;
    ExecutorService workers;
    Notifications notifications;
    DatagramSocket search;
    EnergyMeters meters;

    public ElanBox(JSONObject house) {
        this.house = house;
    }

    /** Starts the box with the house description; its ports are free ones on 127.0.0.1. */
    public static ElanBox start(JSONObject house) throws Exception {
        ElanBox box = new ElanBox(house);
        box.http = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        box.workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "elan-http");
            t.setDaemon(true);
            return t;
        });
        box.workers.execute(box::accept);
        box.notifications = box.new Notifications();
        box.notifications.setReuseAddr(true);
        box.notifications.setDaemon(true);
        box.notifications.start();
        if (!box.notifications.started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("websocket did not start");
        }
        box.startSearch();
        box.meters = EnergyMeters.start(box);
        return box;
    }

    public void stop() {
        try {
            http.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
        try {
            notifications.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (search != null) {
            search.close();
        }
        meters.stop();
    }

    /** The UDP port on which the energy meter of the house's "energy" entry answers. */
    public int meterPort(String id) {
        return meters.port(id);
    }

    /** What the weather settings last chose (PUT /api/weather), null before any. */
    public synchronized JSONObject weatherSettings() {
        return house.optJSONObject("weather settings");
    }

    public int port() {
        return http.getLocalPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public int websocketClients() {
        return notifications.getConnections().size();
    }

    /** The current state of a device, as GET /api/devices/{id}/state gives it. */
    public synchronized JSONObject state(String deviceId) throws JSONException {
        return new JSONObject(house.getJSONObject("devices").getJSONObject(deviceId).getJSONObject("state").toString());
    }

    /** A change made at the box itself (a wall switch, a sensor): stored and sent on the websocket. */
    public void setState(String deviceId, String key, Object value) throws JSONException {
        synchronized (this) {
            house.getJSONObject("devices").getJSONObject(deviceId).getJSONObject("state").put(key, value);
        }
        notifyDevice(deviceId);
    }

    void notifyDevice(String deviceId) throws JSONException {
        notifications.broadcast(new JSONObject().put("device", deviceId).toString());
    }

    // ---------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------

    /*
        A plain HTTP/1.1 server, one request per connection: the login's answer must name its
        header "Set-Cookie" exactly, as the app looks it up in a case-sensitive map
     */
    void accept() {
        while (!http.isClosed()) {
            try {
                Socket socket = http.accept();
                workers.execute(() -> serve(socket));
            } catch (IOException e) {
                if (!http.isClosed()) e.printStackTrace();
            }
        }
    }

    void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            if (requestLine[0].equals("GET") && new URI(requestLine[1]).getRawPath().equals("/camera/mjpeg")) {
                streamCamera(s.getOutputStream());
                return;
            }
            StringBuilder extra = new StringBuilder();
            int[] status = {200};
            Object answer = handle(requestLine[0], new URI(requestLine[1]).getRawPath(), headers.get("Cookie"), body, status, extra);
            byte[] out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + status[0] + " " + (status[0] == 200 ? "OK" : status[0] == 401 ? "Unauthorized" : status[0] == 404 ? "Not Found" : "Bad Request") + "\r\n"
                    + "Content-Type: " + (answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8") + "\r\n"
                    + "Content-Length: " + out.length + "\r\n"
                    + extra
                    + "Connection: close\r\n\r\n";
            OutputStream os = s.getOutputStream();
            os.write(head.getBytes(StandardCharsets.ISO_8859_1));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    Object handle(String method, String rawPath, String cookie, byte[] body, int[] status, StringBuilder extraHeaders) {
        try {
            String path = URLDecoder.decode(rawPath, "UTF-8");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (path.equals("/login") && method.equals("POST")) {
                String token = login(new String(body, StandardCharsets.UTF_8));
                if (token == null) {
                    status[0] = 401;
                    return error(1, "bad name or key");
                }
                extraHeaders.append("Set-Cookie: AuthAPI=").append(token).append("; Path=/\r\n");
                return new JSONObject();
            }
            if (path.equals("/api") && method.equals("GET")) {
                return index();
            }
            if (path.startsWith("/fw/files/") && method.equals("GET")) {
                Object file = firmwareFile(path.substring("/fw/files/".length()));
                if (file == null) {
                    status[0] = 404;
                    return error(404, "not found");
                }
                return file;
            }
            if ((path.equals("/camera/snapshot") || path.startsWith("/cgi-bin/")) && method.equals("GET")) {
                Object answer = doorStation(path);
                if (answer == null) {
                    status[0] = 404;
                    return error(404, "not found");
                }
                return answer;
            }
            int session = session(cookie);
            if (session != 0) {
                status[0] = 401;
                return error(session, session == 3 ? "session expired" : "not logged in");
            }
            if (!method.equals("GET") && path.equals("/api/weather") && guest(cookie)) {
                status[0] = 401;
                return error(2, "admin rights required");
            }
            Object answer = route(method, path, body);
            if (answer == null) {
                status[0] = 404;
                return error(404, "not found");
            }
            return answer;
        } catch (Exception e) {
            status[0] = 400;
            return error(4, String.valueOf(e.getMessage()));
        }
    }

    /** Offers a firmware image for a model ("ELAN-RF-BLACK"): listed with its version and MD5 hash. */
    public synchronized void addFirmware(String model, String version, byte[] data) throws Exception {
        String file = model + "_" + version + ".bin";
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hash.append(String.format("%02x", b));
        }
        firmwareFiles.put(file, data);
        firmware.put(model, new JSONObject().put("version", version).put("hash", hash.toString()).put("file", file));
    }

    /** The door station camera's pictures (JPEG files), in the order the stream shows them. */
    public synchronized void setCameraFrames(byte[]... jpegs) {
        cameraFrames = jpegs;
    }

    public synchronized int doorOpens() {
        return doorOpens;
    }

    /** The clock that the last time sync set, null before any. */
    public synchronized JSONObject time() {
        return house.optJSONObject("time");
    }

    synchronized Object doorStation(String path) {
        if (path.equals("/cgi-bin/accessControl.cgi")) {
            doorOpens++;
            return "OK".getBytes(StandardCharsets.US_ASCII);
        }
        if (path.equals("/camera/snapshot") && cameraFrames.length > 0) return cameraFrames[snapshots++ % cameraFrames.length];
        return null;
    }

    /** The camera's frames as a camera sends them: one multipart part every FRAME_INTERVAL ms. */
    void streamCamera(OutputStream out) throws IOException {
        byte[][] frames;
        synchronized (this) {
            frames = cameraFrames;
        }
        out.write(("HTTP/1.1 " + (frames.length == 0 ? "404 Not Found" : "200 OK") + "\r\n"
                + "Content-Type: multipart/x-mixed-replace; boundary=frame\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        for (byte[] jpeg : frames) {
            out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(jpeg);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try {
                Thread.sleep(FRAME_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
        out.write("--frame--\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    synchronized Object firmwareFile(String name) {
        return name.equals("fw.info.json") ? firmware : firmwareFiles.get(name);
    }

    static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The login form: name and key, the key being the hex SHA-1 of the hex SHA-1 of the password. */
    synchronized String login(String form) throws Exception {
        String name = null, key = null;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("name")) name = URLDecoder.decode(kv[1], "UTF-8");
            if (kv.length == 2 && kv[0].equals("key")) key = kv[1];
        }
        String password = house.getString("password");
        JSONObject guest = house.optJSONObject("guest");
        boolean isGuest = guest != null && guest.getString("user").equals(name) && sha1(sha1(guest.getString("password"))).equalsIgnoreCase(key);
        if (!isGuest && (!house.getString("user").equals(name) || !sha1(sha1(password)).equalsIgnoreCase(key))) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        sessions.add(token);
        if (isGuest) guests.add(token);
        return token;
    }

    static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** 0 for a valid session, 1 without a cookie, 3 for a cookie that is no session (any more). */
    synchronized int session(String cookie) {
        if (cookie == null) return 1;
        Matcher m = COOKIE.matcher(cookie);
        if (!m.find()) return 1;
        return sessions.contains(m.group(1)) ? 0 : 3;
    }

    synchronized boolean guest(String cookie) {
        Matcher m = COOKIE.matcher(cookie);
        return m.find() && guests.contains(m.group(1));
    }

    synchronized JSONObject index() throws JSONException {
        String api = base() + "/api";
        return new JSONObject()
                .put("info", house.getJSONObject("info"))
                .put("notifications", "ws://127.0.0.1:" + notifications.getPort() + "/api/ws")
                .put("configuration", api + "/configuration")
                .put("devices", api + "/devices")
                .put("rooms", api + "/rooms")
                .put("floorplans", api + "/floorplans")
                .put("scenes", api + "/scenes")
                .put("energy", api + "/energy")
                .put("temperature", api + "/temperature")
                .put("automat", api + "/automat")
                .put("weather", api + "/weather");
    }

    synchronized Object route(String method, String path, byte[] body) throws Exception {
        String api = base() + "/api";
        String[] p = path.substring(1).split("/");
        boolean get = method.equals("GET");
        if (path.equals("/LogAuth.shtml") && get) {
            JSONObject cloud = house.optJSONObject("cloud");
            return cloud != null ? cloud : new JSONObject().put("CLEN", 0);
        }
        if (path.equals("/set_cloud") && method.equals("POST")) {
            JSONObject cloud = new JSONObject();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && (kv[0].equals("CLEN") || kv[0].equals("CLNAME"))) cloud.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            house.put("cloud", cloud.put("CLEN", cloud.optInt("CLEN")));
            if (cloud.getInt("CLEN") == 1) notifications.broadcast(Notifications.CLOUD_CONNECTED);
            return "";
        }
        if (!p[0].equals("api") || p.length < 2) return null;
        String part = p[1];

        switch (part) {
            case "devices":
                if (p.length == 2 && get) return list("devices", api + "/devices", true);
                if (p.length == 2 && method.equals("POST")) {
                    return add("devices", newDevice(new JSONObject(new String(body, StandardCharsets.UTF_8))));
                }
                if (!has("devices", p[2])) return null;
                JSONObject device = house.getJSONObject("devices").getJSONObject(p[2]);
                if (p.length == 3 && get) return describe(device, p[2]);
                if (p.length == 3 && method.equals("PUT") && new JSONObject(new String(body, StandardCharsets.UTF_8)).has("device info")) {
                    device.put("device info", new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("device info"));
                    configCounter++;
                    return new JSONObject();
                }
                if (p.length == 3 && method.equals("PUT")) {
                    apply(p[2], new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    notifyDevice(p[2]);
                    return new JSONObject();
                }
                if (p.length == 4 && p[3].equals("state") && get) return device.getJSONObject("state");
                return null;
            case "rooms":
                if (p.length == 2 && get) return list("rooms", api + "/rooms", true);
                if (p.length == 2 && method.equals("POST")) {
                    return add("rooms", new JSONObject(new String(body, StandardCharsets.UTF_8)).put("floorplan", JSONObject.NULL).put("devices", new JSONObject()));
                }
                if (p.length == 3 && method.equals("PUT") && has("rooms", p[2])) {
                    house.getJSONObject("rooms").getJSONObject(p[2]).put("room info", new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("room info"));
                    configCounter++;
                    return new JSONObject();
                }
                return p.length == 3 && get && has("rooms", p[2]) ? house.getJSONObject("rooms").getJSONObject(p[2]) : null;
            case "scenes":
                if (p.length == 2 && get) return list("scenes", api + "/scenes", false);
                if (p.length == 2 && method.equals("POST")) {
                    JSONObject saved = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    if (!saved.has("label") || !saved.has("actions")) return null;
                    JSONObject scenes = house.getJSONObject("scenes");
                    String id = saved.has("id") ? String.valueOf(saved.remove("id")) : null;
                    if (id == null) {
                        id = String.valueOf(30001 + scenes.length());
                        while (scenes.has(id)) id = id + "1";
                    }
                    scenes.put(id, saved);
                    configCounter++;
                    return new JSONObject().put("id", id);
                }
                if (p.length != 3 || !has("scenes", p[2])) return null;
                JSONObject scene = house.getJSONObject("scenes").getJSONObject(p[2]);
                if (get) return new JSONObject(scene.toString()).put("id", p[2]);
                if (method.equals("PUT")) {
                    runScene(scene);
                    return new JSONObject();
                }
                if (method.equals("DELETE")) {
                    house.getJSONObject("scenes").remove(p[2]);
                    configCounter++;
                    return new JSONObject();
                }
                return null;
            case "floorplans":
                return p.length == 2 && get ? house.optJSONObject("floorplans") : null;
            case "configuration":
                if (p.length == 2 && get) {
                    return new JSONObject()
                            .put("configuration changes counter", configCounter)
                            .put("device types", api + "/configuration/device-types")
                            .put("product types", api + "/configuration/product-types")
                            .put("room types", api + "/configuration/room-types")
                            .put("limits", api + "/configuration/limits")
                            .put("firmware", api + "/configuration/firmware");
                }
                if (p.length == 3 && p[2].equals("time") && method.equals("PUT")) {
                    house.put("time", new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    return new JSONObject();
                }
                if (p.length == 3 && get) return configuration(p[2]);
                return null;
            case "temperature":
                if (p.length == 2 && get) {
                    return new JSONObject().put("sources", api + "/temperature/sources").put("schedules", api + "/temperature/schedules");
                }
                return resources(house.getJSONObject("temperature"), p, 2, method, body, api + "/temperature/" + (p.length > 2 ? p[2] : ""));
            case "automat":
                if (p.length == 2 && get) return new JSONObject().put("schedules", api + "/automat/schedules");
                return resources(house.getJSONObject("automat"), p, 2, method, body, api + "/automat/schedules");
            case "weather":
                if (p.length == 2 && method.equals("PUT")) return chooseWeather(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                return p.length == 2 && get ? house.getJSONObject("weather") : null;
            case "energy":
                return p.length <= 3 && get ? house.getJSONObject("energy") : null;
            case "firmware":
                return p.length == 2 && method.equals("POST") ? new JSONObject() : null;
            case "data":
                if (p.length != 2) return null;
                if (get) return backup;
                if (method.equals("POST")) {
                    backup = body;
                    return new JSONObject();
                }
                return null;
            default:
                return null;
        }
    }

    /** OpenWeatherMap needs a position on the earth, the GIOM 3000 station its address. */
    JSONObject chooseWeather(JSONObject settings) throws JSONException {
        switch (settings.getString("source")) {
            case "api.openweathermap.org":
                if (Math.abs(settings.getDouble("lat")) > 90 || Math.abs(settings.getDouble("lon")) > 180) {
                    throw new JSONException("unknown location");
                }
                break;
            case "giom 3000":
                settings.getString("address");
                break;
            default:
                throw new JSONException("unknown source");
        }
        house.put("weather settings", settings);
        return new JSONObject();
    }

    /** A new device gets the actions and a fresh state of the house's devices of its kind, else a switch's. */
    JSONObject newDevice(JSONObject device) throws JSONException {
        String type = device.getJSONObject("device info").optString("type");
        JSONObject model = new JSONObject()
                .put("actions info", new JSONObject().put("on", new JSONObject().put("type", "bool")))
                .put("primary actions", new JSONArray().put("on")).put("secondary actions", new JSONArray())
                .put("state", new JSONObject().put("on", false));
        for (Iterator<String> it = house.getJSONObject("devices").keys(); it.hasNext(); ) {
            JSONObject known = house.getJSONObject("devices").getJSONObject(it.next());
            if (known.getJSONObject("device info").optString("type").equals(type)) {
                model = new JSONObject(known.toString());
                break;
            }
        }
        for (String key : new String[]{"actions info", "primary actions", "secondary actions", "state"}) {
            device.put(key, model.get(key));
        }
        return device;
    }

    /** A new room or device under the next free number, as the box's configuration changes. */
    JSONObject add(String part, JSONObject item) throws JSONException {
        long key = 1;
        for (Iterator<String> it = house.getJSONObject(part).keys(); it.hasNext(); ) {
            key = Math.max(key, Long.parseLong(it.next()) + 1);
        }
        house.getJSONObject(part).put(String.valueOf(key), item);
        configCounter++;
        return new JSONObject().put("id", String.valueOf(key));
    }

    boolean has(String part, String key) throws JSONException {
        return house.getJSONObject(part).has(key);
    }

    /** {id: {"url": ...}} for devices and rooms, {id: url} for scenes. */
    JSONObject list(String part, String url, boolean inObject) throws JSONException {
        JSONObject result = new JSONObject();
        for (Iterator<String> it = house.getJSONObject(part).keys(); it.hasNext(); ) {
            String key = it.next();
            result.put(key, inObject ? new JSONObject().put("url", url + "/" + key) : url + "/" + key);
        }
        return result;
    }

    static JSONObject describe(JSONObject device, String id) throws JSONException {
        JSONObject result = new JSONObject(device.toString());
        result.remove("state");
        return result.put("id", id);
    }

    Object configuration(String name) throws JSONException {
        switch (name) {
            case "limits":
                return house.getJSONObject("limits");
            case "time":
                return house.optJSONObject("time");
            case "firmware":
                return house.getJSONObject("info");
            case "device-types":
            case "product-types":
            case "room-types":
                JSONObject types = new JSONObject();
                String part = name.equals("room-types") ? "rooms" : "devices";
                String field = name.equals("product-types") ? "product type" : "type";
                for (Iterator<String> it = house.getJSONObject(part).keys(); it.hasNext(); ) {
                    JSONObject item = house.getJSONObject(part).getJSONObject(it.next());
                    JSONObject info = item.getJSONObject(part.equals("rooms") ? "room info" : "device info");
                    if (info.has(field)) types.put(info.getString(field), info.getString(field));
                }
                return types;
            default:
                return null;
        }
    }

    /** Lists ({id: url}), single items, and the PUT/POST (with "id" to replace)/DELETE of temperature and automat schedules. */
    Object resources(JSONObject group, String[] p, int at, String method, byte[] body, String url) throws JSONException {
        if (p.length <= at || !group.has(p[at])) return null;
        JSONObject items = group.getJSONObject(p[at]);
        if (p.length == at + 1) {
            if (method.equals("GET")) {
                JSONObject list = new JSONObject();
                for (Iterator<String> it = items.keys(); it.hasNext(); ) {
                    String key = it.next();
                    list.put(key, url + "/" + key);
                }
                return list;
            }
            if (method.equals("POST")) {
                JSONObject saved = new JSONObject(new String(body, StandardCharsets.UTF_8));
                String key = saved.has("id") ? String.valueOf(saved.remove("id")) : null;
                if (key == null) {
                    key = String.valueOf(items.length() + 1);
                    while (items.has(key)) key = key + "1";
                }
                items.put(key, saved);
                configCounter++;
                return new JSONObject().put("id", key);
            }
            return null;
        }
        if (p.length != at + 2) return null;
        String key = p[at + 1];
        switch (method) {
            case "GET":
                return items.has(key) ? items.getJSONObject(key) : null;
            case "PUT":
                items.put(key, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                configCounter++;
                return new JSONObject();
            case "DELETE":
                if (items.remove(key) == null) return null;
                configCounter++;
                return new JSONObject();
            default:
                return null;
        }
    }

    /** Sets the states that the actions name, each value in the type of its action. */
    synchronized void apply(String deviceId, JSONObject actions) throws JSONException {
        JSONObject device = house.getJSONObject("devices").getJSONObject(deviceId);
        JSONObject info = device.getJSONObject("actions info");
        JSONObject state = device.getJSONObject("state");
        for (Iterator<String> it = actions.keys(); it.hasNext(); ) {
            String action = it.next();
            if (!info.has(action)) {
                throw new JSONException("unknown action " + action);
            }
            Object value = actions.get(action);
            switch (info.getJSONObject(action).getString("type")) {
                case "bool":
                    value = Boolean.parseBoolean(String.valueOf(value));
                    break;
                case "int":
                    value = (int) Math.round(Double.parseDouble(String.valueOf(value)));
                    break;
                case "number":
                    value = Double.parseDouble(String.valueOf(value));
                    break;
                default:
                    value = true;
            }
            if (action.equals("stop")) {
                state.put("roll up", false).put("roll down", false);
            } else if (action.equals("roll up") || action.equals("roll down")) {
                state.put("roll up", false).put("roll down", false).put(action, true);
            } else if (state.has(action)) {
                state.put(action, value);
            }
        }
    }

    void runScene(JSONObject scene) throws JSONException {
        JSONArray actions = scene.getJSONArray("actions");
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            String deviceId = action.keys().next();
            apply(deviceId, action.getJSONObject(deviceId));
            notifyDevice(deviceId);
        }
    }

    // ---------------------------------------------------------------------------------------
    // UDP search
    // ---------------------------------------------------------------------------------------

    void startSearch() {
        try {
            search = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), SEARCH_PORT));
        } catch (IOException e) {
            System.err.println("eLAN stand-in: UDP search port " + SEARCH_PORT + " busy, no search answers");
            return;
        }
        Thread t = new Thread(this::answerSearch, "elan-search");
        t.setDaemon(true);
        t.start();
    }

    void answerSearch() {
        byte[] buf = new byte[256];
        while (!search.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                search.receive(request);
                if (!new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8).equals(SEARCH_REQUEST)) {
                    continue;
                }
                byte[] answer;
                synchronized (this) {
                    answer = new JSONObject()
                            .put("name", house.getString("name"))
                            .put("mac", house.getString("mac"))
                            .put("ip", "127.0.0.1")
                            .put("port", port())
                            .put("info", house.getJSONObject("info"))
                            .toString().getBytes(StandardCharsets.UTF_8);
                }
                search.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (Exception e) {
                if (!search.isClosed()) e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // websocket
    // ---------------------------------------------------------------------------------------

    class Notifications extends WebSocketServer {
        static final String CLOUD_CONNECTED = "{\"action\":\"connected\"}";
        final CountDownLatch started = new CountDownLatch(1);

        Notifications() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
            if (session(request.getFieldValue("Cookie")) != 0) {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "not logged in");
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            JSONObject cloud = house.optJSONObject("cloud");
            if (cloud != null && cloud.optInt("CLEN") == 1) conn.send(CLOUD_CONNECTED);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    /** Runs the box with the sample house until the process is stopped. */
    public static void main(String[] args) throws Exception {
        ElanBox box = start(SampleHouse.json());
        System.out.println("eLAN stand-in on " + box.base() + " (user " + box.house.getString("user") + ")");
        Thread.currentThread().join();
    }
}
