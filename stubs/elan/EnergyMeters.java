// Stand-in for the RFPM energy meters beside the eLAN box (ElanBox): each entry of the house's
// "energy" is a meter that answers the app's binary UDP protocol (BinaryUdpProtocol) on its own
// free port of 127.0.0.1. A request is a command byte and its payload, an answer the command byte,
// a status byte and its payload, numbers big-endian: readings (power in 0.1 W, energy in Wh, then
// the meter's "history" as from/to in seconds and energy in Wh), prices (the house's "tariff": price
// in hundredths per kWh and a three-letter currency; refused while the meter's clock is unset) and
// the time sync (seconds since 1970 and the zone's offset in minutes, kept as the meter's "time").
package elan;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnergyMeters {

    public static final byte READINGS = 1;
    public static final byte PRICES = 2;
    public static final byte SET_TIME = 3;
    public static final byte OK = 0;
    public static final byte TIME_NOT_SET = 1;
    public static final byte UNKNOWN = 2;

    final ElanBox box;
    final Map<String, DatagramSocket> sockets = new TreeMap<>();

    EnergyMeters(ElanBox box) {
        this.box = box;
    }

    static EnergyMeters start(ElanBox box) throws Exception {
        EnergyMeters meters = new EnergyMeters(box);
        synchronized (box) {
            for (Iterator<String> it = box.house.getJSONObject("energy").keys(); it.hasNext(); ) {
                String id = it.next();
                DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
                meters.sockets.put(id, socket);
                Thread t = new Thread(() -> meters.serve(id, socket), "elan-meter-" + id);
                t.setDaemon(true);
                t.start();
            }
        }
        return meters;
    }

    int port(String id) {
        return sockets.get(id).getLocalPort();
    }

    void stop() {
        for (DatagramSocket socket : sockets.values()) {
            socket.close();
        }
    }

    void serve(String id, DatagramSocket socket) {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                socket.receive(request);
                byte[] answer = answer(id, ByteBuffer.wrap(request.getData(), 0, request.getLength()));
                socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (Exception e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    byte[] answer(String id, ByteBuffer request) throws Exception {
        ByteBuffer out = ByteBuffer.allocate(1024);
        byte command = request.get();
        out.put(command);
        synchronized (box) {
            JSONObject meter = box.house.getJSONObject("energy").getJSONObject(id);
            switch (command) {
                case READINGS:
                    JSONArray history = meter.optJSONArray("history");
                    int count = history == null ? 0 : history.length();
                    out.put(OK).putInt((int) Math.round(meter.getDouble("power") * 10)).putInt((int) Math.round(meter.getDouble("energy") * 1000));
                    out.put((byte) count);
                    for (int i = 0; i < count; i++) {
                        JSONObject sample = history.getJSONObject(i);
                        out.putInt((int) sample.getLong("from")).putInt((int) sample.getLong("to")).putInt((int) Math.round(sample.getDouble("energy") * 1000));
                    }
                    break;
                case PRICES:
                    if (!meter.has("time")) {
                        out.put(TIME_NOT_SET);
                        break;
                    }
                    JSONObject tariff = box.house.getJSONObject("tariff");
                    out.put(OK).putInt((int) Math.round(tariff.getDouble("price") * 100));
                    out.put(tariff.getString("currency").getBytes(StandardCharsets.US_ASCII), 0, 3);
                    break;
                case SET_TIME:
                    meter.put("time", new JSONObject().put("seconds", request.getInt() & 0xFFFFFFFFL).put("offset", request.getShort()));
                    out.put(OK);
                    break;
                default:
                    out.put(UNKNOWN);
            }
        }
        byte[] answer = new byte[out.position()];
        out.flip();
        out.get(answer);
        return answer;
    }
}
