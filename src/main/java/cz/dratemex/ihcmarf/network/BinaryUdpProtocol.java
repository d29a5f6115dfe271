package cz.dratemex.ihcmarf.network;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.common.Application;

import app.loader.ElanContract;
import app.model.Device3;
import app.model.EnergyRecord;
import app.model.Sensor;
import app.prefs.FeatureFlags;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talks to the RFPM energy meters over their binary UDP protocol: a request is a command byte and
 * its payload, an answer repeats the command byte and adds a status byte and its payload, numbers
 * big-endian. The outcome goes out as broadcasts named by the package name and a suffix.
 */
public class BinaryUdpProtocol extends IntentService {

    public enum CommType {
        getData,
        getPrices,
        syncTime
    }

    /**
     * Command bytes; an answer starts with the same byte.
     */
    public static final byte READINGS = 1;
    public static final byte PRICES = 2;
    public static final byte SET_TIME = 3;
    /**
     * Status bytes, read after the command byte.
     */
    public static final byte OK = 0;
    public static final byte TIME_NOT_SET = 1;

    /**
     * In milliseconds, for waiting on an answer.
     */
    public static final int TIMEOUT = 3000;

    /*
        The last readings and history of each meter, by its id in the elan table
     */
    public static final Map<Long, EnergyRecord> records = new ConcurrentHashMap<>();
    /**
     * The service thread writes these while others read them; each download replaces a meter's
     * entries whole.
     */
    public static final Map<Long, List<EnergyRecord.Sample>> history = new ConcurrentHashMap<>();

    public BinaryUdpProtocol() {
        super("BinaryUdpProtocol");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A missing or wrong extra fails here, since switching on a null enum throws
        // NullPointerException.
        switch ((CommType) intent.getSerializableExtra("IMM_COMM_TYPE")) {
            case getData:
                downloadData();
                break;
            case getPrices:
                downloadPrices();
                break;
            case syncTime:
                syncTime();
                break;
        }
    }

    public final void broadcast(String suffix) {
        sendBroadcast(new Intent(getPackageName() + suffix));
    }

    /**
     * Readings of every meter in use: power in 0.1 W, energy in Wh, then the history samples as
     * from and to in seconds and their energy in Wh
     */
    public final void downloadData() {
        broadcast("download_start");
        try {
            for (Device3 meter : ElanContract.getSelectedRfpms()) {
                ByteBuffer answer = exchange(meter, new byte[]{READINGS});
                if (answer.get() != OK) {
                    throw new IOException("readings refused");
                }
                EnergyRecord record = new EnergyRecord();
                record.reset(Sensor.SensorKind.energy);
                record.recordId = meter.id;
                // Power in 0.1 W: 12345 becomes 1234.5. Energy in Wh is divided into kWh: 2500
                // becomes 2.5.
                record.power = answer.getInt() / 10.0;
                record.energy = answer.getInt() / 1000.0;
                List<EnergyRecord.Sample> samples = new ArrayList<>();
                // The sample count is one unsigned byte, 0 to 255.
                for (int i = answer.get() & 0xFF; i > 0; i--) {
                    EnergyRecord.Sample sample = new EnergyRecord.Sample();
                    sample.kind = Sensor.SensorKind.energy;
                    // Unsigned 32-bit seconds become milliseconds; the mask keeps values of 2^31
                    // and above positive.
                    sample.from = (answer.getInt() & 0xFFFFFFFFL) * 1000;
                    sample.to = (answer.getInt() & 0xFFFFFFFFL) * 1000;
                    sample.value = answer.getInt() / 1000.0;
                    record.total += sample.value;
                    samples.add(sample);
                }
                // With no samples, startTime and endTime stay as reset() left them.
                if (!samples.isEmpty()) {
                    record.startTime = samples.get(0).from;
                    record.endTime = samples.get(samples.size() - 1).to;
                }
                // A failing meter ends the loop: earlier meters are already stored, later ones
                // keep their old records.
                records.put(meter.id, record);
                history.put(meter.id, samples);
            }
            broadcast("download_end");
        } catch (Exception e) {
            Application.logError(new Date() + "\tdownloadEnergy(): " + e);
            broadcast("download_error");
        }
    }

    /**
     * The price per kWh in hundredths and the three letters of its currency; a meter whose clock is
     * not set can not price its energy
     */
    public final void downloadPrices() {
        broadcast("download_price_start");
        try {
            ByteBuffer answer = exchange(ElanContract.getSelectedRfpmElan(), new byte[]{PRICES});
            // Only TIME_NOT_SET is refused; any other status is read as a price.
            if (answer.get() == TIME_NOT_SET) {
                broadcast("price_failed");
                return;
            }
            // Hundredths: 1250 becomes 12.5.
            FeatureFlags.INSTANCE.set("price", String.valueOf(answer.getInt() / 100.0));
            byte[] currency = new byte[3];
            answer.get(currency);
            FeatureFlags.INSTANCE.set("currency", new String(currency, StandardCharsets.US_ASCII));
            broadcast("download_price_end");
        } catch (Exception e) {
            Application.logError(new Date() + "\tdownloadPrices(): " + e);
            broadcast("download_price_error");
        }
    }

    public final void syncTime() {
        long now = System.currentTimeMillis();
        // Seven bytes: the command, the seconds as a 32-bit int, then the zone offset in minutes
        // with daylight saving included, e.g. 120 for UTC+2.
        ByteBuffer request = ByteBuffer.allocate(7).put(SET_TIME).putInt((int) (now / 1000))
                .putShort((short) (TimeZone.getDefault().getOffset(now) / 60000));
        try {
            // The answer is not read; a failure is only logged and broadcasts nothing.
            exchange(ElanContract.getSelectedRfpmElan(), request.array());
        } catch (Exception e) {
            Application.logError(new Date() + "\tsyncTime(): " + e);
        }
    }

    /**
     * Sends the request to the meter and returns its answer after the command byte
     */
    public static ByteBuffer exchange(Device3 meter, byte[] request) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(meter.ip), meter.port));
            // A longer datagram is cut to 1500 bytes by DatagramPacket.
            byte[] buf = new byte[1500];
            DatagramPacket answer = new DatagramPacket(buf, buf.length);
            // After TIMEOUT this throws SocketTimeoutException, an IOException.
            socket.receive(answer);
            // An answer needs at least the echoed command byte and a status byte.
            if (answer.getLength() < 2 || buf[0] != request[0]) {
                throw new IOException("unexpected answer");
            }
            Log.d(BinaryUdpProtocol.class.toString(), "Answer of " + meter.ip + ":" + meter.port + ", " + answer.getLength() + " bytes");
            // The buffer starts at the status byte and, as a ByteBuffer's default, reads
            // big-endian. Reading past the answer throws BufferUnderflowException, which the
            // callers catch as an error.
            return ByteBuffer.wrap(buf, 1, answer.getLength() - 1);
        }
    }
}
