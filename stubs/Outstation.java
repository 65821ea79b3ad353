/*
 * Plain stand-in for a DNP3 outstation, the field device that a master talks to. It is no part of
 * the product: the README's example and the tests run the master against it over TCP on this
 * machine. It uses the JDK alone and holds ten points (indexes 0 to 9) of each static type the
 * master reads; every answer is computed from those values. Start it with
 *
 *     java stubs/Outstation.java [port] [outstationAddress] [masterAddress]
 *
 * (defaults 20000, 1024 and 1) and set a point by typing a line such as "ai 3 12.5" on its
 * standard input; the types are bi, dbi, bo, counter, fcounter, ai, fai, ao and os.
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Outstation {

    static final int POINTS = 10;

    static final int ONLINE = 0x01;
    static final int IIN1_DEVICE_RESTART = 0x80;
    static final int IIN2_NO_FUNCTION_SUPPORT = 0x01;
    static final int IIN2_OBJECT_UNKNOWN = 0x02;
    static final int IIN2_PARAMETER_ERROR = 0x04;

    static final int CONFIRM = 0x00;
    static final int READ = 0x01;
    static final int WRITE = 0x02;
    static final int SELECT = 0x03;
    static final int OPERATE = 0x04;
    static final int DIRECT_OPERATE = 0x05;
    static final int IMMEDIATE_FREEZE = 0x07;
    static final int FREEZE_AT_TIME = 0x0B;
    static final int ENABLE_UNSOLICITED = 0x14;
    static final int DISABLE_UNSOLICITED = 0x15;
    static final int RESPONSE = 0x81;
    static final int UNSOLICITED_RESPONSE = 0x82;

    /**
     * Each static group with its default variation, and the event group and variation (with time
     * where the group has one) that report a change; an event object holds the default variation's
     * bytes followed by the time. Octet strings use their length as the variation.
     */
    static final int[][] GROUPS = {
        {1, 2, 2, 2}, {3, 2, 4, 2}, {10, 2, 11, 2}, {20, 1, 22, 5}, {21, 1, 23, 5},
        {30, 5, 32, 7}, {31, 7, 33, 7}, {40, 3, 42, 7}, {110, 0, 111, 0}
    };

    private final int port;
    private final int address;
    private final int masterAddress;

    private final boolean[] binaryInputs = new boolean[POINTS];
    private final int[] doubleBitInputs = new int[POINTS];
    private final boolean[] binaryOutputs = new boolean[POINTS];
    private final long[] counters = new long[POINTS];
    private final long[] frozenCounters = new long[POINTS];
    private final double[] analogInputs = new double[POINTS];
    private final double[] frozenAnalogInputs = new double[POINTS];
    private final double[] analogOutputs = new double[POINTS];
    private final byte[][] octetStrings = new byte[POINTS][0];

    private boolean deviceRestart = true;
    private long clockOffset;
    private final Set<Integer> unsolicitedClasses = new HashSet<>();
    private int unsolicitedSequence;
    private byte[] selectedObjects;

    private boolean expectedFrameCountBit = true;
    private ByteArrayOutputStream assembly;
    private int receiveSegmentSequence;
    private int sendSegmentSequence;

    private ServerSocket server;
    private Socket socket;
    private OutputStream out;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "outstation-timer");
        thread.setDaemon(true);
        return thread;
    });

    public Outstation(int port, int address, int masterAddress) {
        this.port = port;
        this.address = address;
        this.masterAddress = masterAddress;
        Arrays.fill(doubleBitInputs, 1);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 20000;
        int address = args.length > 1 ? Integer.parseInt(args[1]) : 1024;
        int masterAddress = args.length > 2 ? Integer.parseInt(args[2]) : 1;

        Outstation outstation = new Outstation(port, address, masterAddress);
        int bound = outstation.start();
        System.out.println("Outstation " + address + " listening on 127.0.0.1:" + bound + " for master " + masterAddress);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                outstation.command(line);
                System.out.println("ok: " + line.trim());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        // Keep serving once standard input has ended.
        Thread.currentThread().join();
    }

    /**
     * Binds 127.0.0.1 on the port (0 takes a free one) and serves one master at a time.
     */
    public int start() throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "outstation");
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    /**
     * Closes the listening socket and drops the master's connection.
     */
    public void stop() throws IOException {
        server.close();
        Socket current;
        synchronized (this) {
            current = socket;
        }
        if (current != null) current.close();
    }

    /**
     * Sets one point from a line "type index value", as typed on standard input.
     */
    public synchronized void command(String line) throws IOException {
        String[] words = line.trim().split("\\s+", 3);
        if (words.length < 3) throw new IllegalArgumentException("expected: type index value");
        int index = Integer.parseInt(words[1]);
        String value = words[2];
        int group;
        switch (words[0]) {
            case "bi": binaryInputs[index] = Integer.parseInt(value) != 0; group = 1; break;
            case "dbi":
                int state = Integer.parseInt(value);
                if (state < 0 || state > 3) throw new IllegalArgumentException("double-bit state is 0 to 3");
                doubleBitInputs[index] = state;
                group = 3;
                break;
            case "bo": binaryOutputs[index] = Integer.parseInt(value) != 0; group = 10; break;
            case "counter": counters[index] = Long.parseLong(value); group = 20; break;
            case "fcounter": frozenCounters[index] = Long.parseLong(value); group = 21; break;
            case "ai": analogInputs[index] = Double.parseDouble(value); group = 30; break;
            case "fai": frozenAnalogInputs[index] = Double.parseDouble(value); group = 31; break;
            case "ao": analogOutputs[index] = Double.parseDouble(value); group = 40; break;
            case "os": octetStrings[index] = value.getBytes(StandardCharsets.UTF_8); group = 110; break;
            default: throw new IllegalArgumentException("unknown point type " + words[0]);
        }
        changed(group, index);
    }

    // ------------------------------------------------------------------
    // Link layer
    // ------------------------------------------------------------------

    private void serve() {
        while (!server.isClosed()) {
            try (Socket accepted = server.accept()) {
                synchronized (this) {
                    socket = accepted;
                    out = accepted.getOutputStream();
                    expectedFrameCountBit = true;
                    assembly = null;
                }
                readFrames(new DataInputStream(accepted.getInputStream()));
            } catch (IOException e) {
                // The master went away or the stand-in stopped; wait for the next master.
            } finally {
                synchronized (this) {
                    socket = null;
                    out = null;
                }
            }
        }
    }

    private void readFrames(DataInputStream in) throws IOException {
        byte[] header = new byte[10];
        while (true) {
            in.readFully(header);
            if ((header[0] & 0xFF) != 0x05 || (header[1] & 0xFF) != 0x64 || crc(header, 0, 8) != le16(header, 8)) {
                throw new IOException("bad frame header");
            }
            int length = header[2] & 0xFF;
            if (length < 5) throw new IOException("bad frame length");

            byte[] data = new byte[length - 5];
            boolean blocksGood = true;
            for (int offset = 0; offset < data.length; offset += 16) {
                int n = Math.min(16, data.length - offset);
                byte[] block = new byte[n + 2];
                in.readFully(block);
                blocksGood &= crc(block, 0, n) == le16(block, n);
                System.arraycopy(block, 0, data, offset, n);
            }

            // A frame with a bad block or for other addresses is dropped.
            if (blocksGood && le16(header, 4) == address && le16(header, 6) == masterAddress) {
                onFrame(header[3] & 0xFF, data);
            }
        }
    }

    private synchronized void onFrame(int control, byte[] data) throws IOException {
        // Only the master's primary frames are answered; the stand-in sends nothing that needs an ACK.
        if ((control & 0x40) == 0) return;
        boolean frameCountBit = (control & 0x20) != 0;

        switch (control & 0x0F) {
            case 0x00: // reset link states
                expectedFrameCountBit = true;
                linkReply(0x00);
                break;
            case 0x02: // test link states
                if (frameCountBit == expectedFrameCountBit) expectedFrameCountBit = !expectedFrameCountBit;
                linkReply(0x00);
                break;
            case 0x03: // confirmed user data: always ACKed, passed up once per frame count bit
                linkReply(0x00);
                if (frameCountBit == expectedFrameCountBit) {
                    expectedFrameCountBit = !expectedFrameCountBit;
                    onSegment(data);
                }
                break;
            case 0x04: // unconfirmed user data
                onSegment(data);
                break;
            case 0x09: // request link status
                linkReply(0x0B);
                break;
            default:
                break;
        }
    }

    private void linkReply(int function) throws IOException {
        frame(function, new byte[0]);
    }

    private void frame(int control, byte[] data) throws IOException {
        if (out == null) return;
        Writer frame = new Writer();
        frame.u8(0x05);
        frame.u8(0x64);
        frame.u8(5 + data.length);
        frame.u8(control);
        frame.u16(masterAddress);
        frame.u16(address);
        frame.u16(crc(frame.toByteArray(), 0, 8));
        for (int offset = 0; offset < data.length; offset += 16) {
            int n = Math.min(16, data.length - offset);
            frame.write(data, offset, n);
            frame.u16(crc(data, offset, n));
        }
        out.write(frame.toByteArray());
        out.flush();
    }

    /**
     * DNP3 link CRC: polynomial 0x3D65, bit-reflected, initial value 0, result complemented.
     */
    static int crc(byte[] bytes, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA6BC : crc >>> 1;
            }
        }
        return ~crc & 0xFFFF;
    }

    static int le16(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }

    // ------------------------------------------------------------------
    // Transport layer
    // ------------------------------------------------------------------

    private void onSegment(byte[] data) throws IOException {
        if (data.length == 0) return;
        int header = data[0] & 0xFF;
        int sequence = header & 0x3F;

        if ((header & 0x40) != 0) {
            assembly = new ByteArrayOutputStream();
        } else if (assembly == null || sequence != (receiveSegmentSequence + 1) % 64) {
            assembly = null;
            return;
        }
        receiveSegmentSequence = sequence;
        assembly.write(data, 1, data.length - 1);

        if ((header & 0x80) != 0) {
            byte[] fragment = assembly.toByteArray();
            assembly = null;
            onFragment(fragment);
        }
    }

    /**
     * Sends one application fragment in segments of at most 249 data bytes, each in its own
     * unconfirmed user data frame.
     */
    private void send(int applicationControl, int function, Writer objects, int iin2) throws IOException {
        Writer fragment = new Writer();
        fragment.u8(applicationControl);
        fragment.u8(function);
        // IIN1 only ever carries the device restart bit. The stub keeps no events, so it never
        // sets the event-available bits for classes 1 to 3, which a DNP3 outstation sets while it
        // holds unreported events.
        fragment.u8(deviceRestart ? IIN1_DEVICE_RESTART : 0);
        fragment.u8(iin2);
        objects.appendTo(fragment);
        byte[] bytes = fragment.toByteArray();

        for (int offset = 0; offset < bytes.length; offset += 249) {
            int n = Math.min(249, bytes.length - offset);
            Writer segment = new Writer();
            segment.u8((offset == 0 ? 0x40 : 0) | (offset + n == bytes.length ? 0x80 : 0) | sendSegmentSequence);
            sendSegmentSequence = (sendSegmentSequence + 1) % 64;
            segment.write(bytes, offset, n);
            frame(0x44, segment.toByteArray());
        }
    }

    // ------------------------------------------------------------------
    // Application layer
    // ------------------------------------------------------------------

    private void onFragment(byte[] fragment) throws IOException {
        if (fragment.length < 2) return;
        int control = fragment[0] & 0xFF;
        int function = fragment[1] & 0xFF;
        int sequence = control & 0x0F;
        ByteBuffer request = ByteBuffer.wrap(fragment, 2, fragment.length - 2).slice().order(ByteOrder.LITTLE_ENDIAN);

        // A CONFIRM ends an unsolicited response; the stand-in sends each one once, so it only
        // needs no answer.
        if (function == CONFIRM) return;

        Writer response = new Writer();
        try {
            switch (function) {
                case READ: read(request, response); break;
                case WRITE: write(request, response); break;
                case SELECT:
                case OPERATE:
                case DIRECT_OPERATE: control(function, request, response); break;
                case IMMEDIATE_FREEZE:
                case FREEZE_AT_TIME: freeze(function, request, response); break;
                case ENABLE_UNSOLICITED:
                case DISABLE_UNSOLICITED: unsolicited(function == ENABLE_UNSOLICITED, request, response); break;
                default: response.iin2 |= IIN2_NO_FUNCTION_SUPPORT; break;
            }
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            response.iin2 |= IIN2_PARAMETER_ERROR;
        }
        send(0xC0 | sequence, RESPONSE, response, response.iin2);
    }

    private void read(ByteBuffer request, Writer response) {
        while (request.hasRemaining()) {
            int group = u8(request);
            int variation = u8(request);
            int[] range = range(request, u8(request), POINTS);

            // Only class 0 (g60v1) is handled here. A class 1 to 3 poll (g60v2 to g60v4) goes to
            // writeStatic, which has no encoding for group 60, and it gets Object Unknown. A DNP3
            // outstation answers such a poll with its buffered events, or with no objects.
            if (group == 60 && variation == 1) {
                for (int[] row : GROUPS) writeStatic(response, row[0], 0, 0, POINTS - 1);
            } else if (!writeStatic(response, group, variation, range[0], range[1])) {
                response.iin2 |= IIN2_OBJECT_UNKNOWN;
            }
        }
    }

    /**
     * Writes one header of a static group over start..stop; false for a group or variation the
     * stand-in does not encode.
     */
    private boolean writeStatic(Writer response, int group, int variation, int start, int stop) {
        if (group == 110) {
            // Each string goes in its own header, since the variation is its length; empty ones
            // have no encoding and are left out.
            for (int i = start; i <= stop; i++) {
                if (octetStrings[i].length == 0) continue;
                header(response, group, octetStrings[i].length, i, i);
                response.write(octetStrings[i], 0, octetStrings[i].length);
            }
            return true;
        }
        if (variation == 0) {
            variation = Arrays.stream(GROUPS).filter(row -> row[0] == group).mapToInt(row -> row[1]).findFirst().orElse(-1);
        }

        Writer objects = new Writer();
        switch (group + "v" + variation) {
            case "1v1": packedBits(objects, binaryInputs, start, stop); break;
            case "10v1": packedBits(objects, binaryOutputs, start, stop); break;
            case "3v1":
                for (int i = start; i <= stop; i += 4) {
                    int octet = 0;
                    for (int j = 0; j < 4 && i + j <= stop; j++) octet |= doubleBitInputs[i + j] << (2 * j);
                    objects.u8(octet);
                }
                break;
            default:
                for (int i = start; i <= stop; i++) {
                    if (!writeValue(objects, group + "v" + variation, i)) return false;
                }
        }
        header(response, group, variation, start, stop);
        objects.appendTo(response);
        return true;
    }

    private boolean writeValue(Writer objects, String groupAndVariation, int i) {
        switch (groupAndVariation) {
            case "1v2": objects.u8(ONLINE | (binaryInputs[i] ? 0x80 : 0)); break;
            case "3v2": objects.u8(ONLINE | doubleBitInputs[i] << 6); break;
            case "10v2": objects.u8(ONLINE | (binaryOutputs[i] ? 0x80 : 0)); break;
            case "20v1": objects.u8(ONLINE); objects.u32(counters[i]); break;
            case "21v1": objects.u8(ONLINE); objects.u32(frozenCounters[i]); break;
            case "30v1": objects.u8(ONLINE); objects.u32((int) analogInputs[i]); break;
            case "30v5": objects.u8(ONLINE); objects.f32(analogInputs[i]); break;
            case "31v1": objects.u8(ONLINE); objects.u32((int) frozenAnalogInputs[i]); break;
            case "31v7": objects.u8(ONLINE); objects.f32(frozenAnalogInputs[i]); break;
            case "40v1": objects.u8(ONLINE); objects.u32((int) analogOutputs[i]); break;
            case "40v3": objects.u8(ONLINE); objects.f32(analogOutputs[i]); break;
            default: return false;
        }
        return true;
    }

    private static void packedBits(Writer objects, boolean[] states, int start, int stop) {
        for (int i = start; i <= stop; i += 8) {
            int octet = 0;
            for (int j = 0; j < 8 && i + j <= stop; j++) octet |= (states[i + j] ? 1 : 0) << j;
            objects.u8(octet);
        }
    }

    private static void header(Writer response, int group, int variation, int start, int stop) {
        response.u8(group);
        response.u8(variation);
        response.u8(0x00);
        response.u8(start);
        response.u8(stop);
    }

    private void write(ByteBuffer request, Writer response) {
        while (request.hasRemaining()) {
            int group = u8(request);
            int variation = u8(request);
            int qualifier = u8(request);

            if (group == 80 && variation == 1) {
                // Internal indications as packed bits over the range; clearing bit 7 ends the
                // device restart indication.
                int[] range = range(request, qualifier, 16);
                byte[] bits = new byte[(range[1] - range[0]) / 8 + 1];
                request.get(bits);
                for (int i = range[0]; i <= range[1]; i++) {
                    boolean set = (bits[(i - range[0]) / 8] >> ((i - range[0]) % 8) & 1) == 1;
                    if (i == 7 && !set) deviceRestart = false;
                }
            } else if (group == 50 && variation == 1 && qualifier == 0x07) {
                for (int count = u8(request); count > 0; count--) {
                    clockOffset = time48(request) - System.currentTimeMillis();
                }
            } else {
                response.iin2 |= IIN2_OBJECT_UNKNOWN;
                return;
            }
        }
    }

    /**
     * SELECT, OPERATE and DIRECT_OPERATE of g12v1 and g41v1-4 with an index prefix. The answer
     * echoes the objects with their status; OPERATE applies them only when its objects match the
     * last SELECT's.
     */
    private void control(int function, ByteBuffer request, Writer response) throws IOException {
        byte[] objects = new byte[request.remaining()];
        request.duplicate().get(objects);
        // The selection lasts until the next SELECT, OPERATE or DIRECT_OPERATE, and it has no
        // select timeout. A DNP3 outstation also rejects an OPERATE that comes after its select
        // timeout has run out.
        boolean selected = function != OPERATE || Arrays.equals(objects, selectedObjects);
        selectedObjects = function == SELECT ? objects : null;

        while (request.hasRemaining()) {
            int group = u8(request);
            int variation = u8(request);
            int qualifier = u8(request);
            int size = group == 12 && variation == 1 ? 11
                : group == 41 && variation >= 1 && variation <= 4 ? new int[] {5, 3, 5, 9}[variation - 1] : 0;
            if (size == 0) {
                response.iin2 |= IIN2_OBJECT_UNKNOWN;
                return;
            }
            if (qualifier != 0x17 && qualifier != 0x28) throw new IllegalArgumentException("qualifier");
            boolean wide = qualifier == 0x28;
            int count = wide ? u16(request) : u8(request);

            response.u8(group);
            response.u8(variation);
            response.u8(qualifier);
            if (wide) response.u16(count); else response.u8(count);

            for (int n = 0; n < count; n++) {
                int index = wide ? u16(request) : u8(request);
                byte[] object = new byte[size];
                request.get(object);

                int status = index >= POINTS ? 4 : selected ? 0 : 2;
                if (status == 0 && function != SELECT) apply(group, variation, index, object);
                object[size - 1] = (byte) status;

                if (wide) response.u16(index); else response.u8(index);
                response.write(object, 0, size);
            }
        }
    }

    private void apply(int group, int variation, int index, byte[] object) throws IOException {
        ByteBuffer value = ByteBuffer.wrap(object).order(ByteOrder.LITTLE_ENDIAN);
        if (group == 12) {
            // Trip or close decides when given; otherwise pulse on and latch on turn the output on.
            int code = object[0] & 0xFF;
            int operation = code & 0x0F;
            int tripClose = code & 0xC0;
            binaryOutputs[index] = tripClose != 0 ? tripClose == 0x40 : operation == 1 || operation == 3;
            changed(10, index);
        } else {
            analogOutputs[index] = variation == 1 ? value.getInt()
                : variation == 2 ? value.getShort()
                : variation == 3 ? value.getFloat() : value.getDouble();
            changed(40, index);
        }
    }

    private void freeze(int function, ByteBuffer request, Writer response) {
        long at = 0;
        if (function == FREEZE_AT_TIME) {
            if (u8(request) != 50 || u8(request) != 2 || u8(request) != 0x07 || u8(request) != 1) {
                throw new IllegalArgumentException("freeze at time needs one g50v2 object");
            }
            at = time48(request);
            // The interval is read and dropped, so the counters freeze only once at the given
            // time. In DNP3 a non-zero interval makes the outstation repeat the freeze at that
            // interval.
            request.getInt(); // interval
        }

        while (request.hasRemaining()) {
            int group = u8(request);
            u8(request);
            int[] range = range(request, u8(request), POINTS);
            if (group != 20) {
                response.iin2 |= IIN2_OBJECT_UNKNOWN;
                return;
            }
            long delay = at - now();
            if (delay <= 0) {
                freezeCounters(range[0], range[1]);
            } else {
                timer.schedule(() -> {
                    synchronized (this) {
                        freezeCounters(range[0], range[1]);
                    }
                }, delay, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void freezeCounters(int start, int stop) {
        for (int i = start; i <= stop; i++) {
            if (frozenCounters[i] != counters[i]) {
                frozenCounters[i] = counters[i];
                try {
                    changed(21, i);
                } catch (IOException e) {
                    // The master went away; the frozen value stays.
                }
            }
        }
    }

    private void unsolicited(boolean enable, ByteBuffer request, Writer response) {
        while (request.hasRemaining()) {
            int group = u8(request);
            int variation = u8(request);
            range(request, u8(request), POINTS);
            if (group != 60 || variation < 2 || variation > 4) {
                response.iin2 |= IIN2_OBJECT_UNKNOWN;
                return;
            }
            if (enable) unsolicitedClasses.add(variation - 1); else unsolicitedClasses.remove(variation - 1);
        }
    }

    /**
     * Every point's events are in class 1: while class 1 is enabled, a change is sent at once as
     * an unsolicited response that asks for confirmation.
     */
    private void changed(int group, int index) throws IOException {
        // A change is reported only as an unsolicited response while class 1 is enabled; otherwise
        // it is lost, not buffered. A DNP3 outstation keeps events until a poll or a confirmed
        // unsolicited response has reported them.
        if (!unsolicitedClasses.contains(1) || out == null) return;

        int[] row = Arrays.stream(GROUPS).filter(r -> r[0] == group).findFirst().orElseThrow();
        Writer event = new Writer();
        if (group == 110) {
            if (octetStrings[index].length == 0) return;
            event.u8(row[2]);
            event.u8(octetStrings[index].length);
            event.u8(0x17);
            event.u8(1);
            event.u8(index);
            event.write(octetStrings[index], 0, octetStrings[index].length);
        } else {
            event.u8(row[2]);
            event.u8(row[3]);
            event.u8(0x17);
            event.u8(1);
            event.u8(index);
            writeValue(event, group + "v" + row[1], index);
            event.u48(now());
        }

        int sequence = unsolicitedSequence;
        unsolicitedSequence = (unsolicitedSequence + 1) % 16;
        // The response asks for confirmation but is sent only once. A CONFIRM that comes back is
        // ignored, and one that never comes causes no retry, unlike a DNP3 outstation, which
        // repeats an unsolicited response that is not confirmed.
        send(0xF0 | sequence, UNSOLICITED_RESPONSE, event, 0);
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /**
     * Reads a range field: 1- or 2-byte start and stop, or none for all points.
     */
    private static int[] range(ByteBuffer request, int qualifier, int limit) {
        int start;
        int stop;
        switch (qualifier) {
            case 0x00: start = u8(request); stop = u8(request); break;
            case 0x01: start = u16(request); stop = u16(request); break;
            case 0x06: start = 0; stop = limit - 1; break;
            default: throw new IllegalArgumentException("qualifier " + qualifier);
        }
        if (start > stop || stop >= limit) throw new IllegalArgumentException("range " + start + ".." + stop);
        return new int[] {start, stop};
    }

    private static int u8(ByteBuffer buffer) {
        return buffer.get() & 0xFF;
    }

    private static int u16(ByteBuffer buffer) {
        return buffer.getShort() & 0xFFFF;
    }

    private static long time48(ByteBuffer buffer) {
        long time = 0;
        for (int i = 0; i < 6; i++) time |= (long) u8(buffer) << (8 * i);
        return time;
    }

    /**
     * Little-endian output, with the IIN2 bits of the answer it builds.
     */
    static class Writer extends ByteArrayOutputStream {

        int iin2;

        void u8(int value) {
            write(value);
        }

        void u16(int value) {
            u8(value);
            u8(value >> 8);
        }

        void u32(long value) {
            u16((int) value);
            u16((int) (value >> 16));
        }

        void u48(long value) {
            u32(value);
            u16((int) (value >> 32));
        }

        void f32(double value) {
            u32(Float.floatToIntBits((float) value));
        }

        void appendTo(Writer other) {
            other.write(buf, 0, count);
        }
    }

}
