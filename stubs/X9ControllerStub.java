/*
 * Stand-in for an X9 controller: these machines have no X9 controller, so this small program plays
 * one on this machine for the SDK's tests and for trying the SDK's X9 server by hand. It is not
 * part of the SDK. It speaks the frames of shared/x9-frames.md (checking their sums): it connects
 * to the server, logs in, sends a heartbeat now and then, answers every request and keeps what the
 * requests set (switch, brightness, clock, plans); it sends the reports that it is told to.
 *
 * Start (see README): mvn -q test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=stubs.X9ControllerStub -Dexec.args="<host> <port> <16 hex digit id>"
 * then type a report a line: status | play | fault <type> <value> ... | env <key>=<value> ... |
 * envreq <source> | upgrade <taskId> <percent> <status> | material <playId> <materialId> <start> <end> |
 * exec <planId> <itemId> <time> <ctrlType> <ctrlValue> <execRes> <errCode> <errMessage>
 * (times as yyyyMMddHHmmss); heartbeat; quit.
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class X9ControllerStub implements Runnable {
    private final byte[] id;
    private final Socket socket;
    private final OutputStream out;
    private int folNum = 0;
    /** every frame received from the server, unescaped, in order */
    public final List<byte[]> received = new ArrayList<>();
    public volatile int switchValue = 1;
    public volatile int brightness = 100;
    public volatile int width = 1920;
    public volatile int height = 1080;
    /** the controller's clock minus this machine's, in ms, as set by command 6 */
    public volatile long clockOffset = 0;
    /** the play id sent in the login answer */
    public volatile String playId = "";
    /** plans sent by 0x0B, by plan id, and those started by 0x0C */
    public final Map<String, byte[]> plans = new ConcurrentHashMap<>();
    public final Set<String> runningPlans = ConcurrentHashMap.newKeySet();
    /** the variables of the last environment data (0x9C) */
    public volatile Map<String, String> environmentData = new LinkedHashMap<>();
    /** the environment source set by 0x18 parameter 8 */
    public volatile String environmentSource = "";

    public X9ControllerStub(String host, int port, String hexId) throws IOException {
        this.id = new byte[8];
        for (int i = 0; i < 8; i++) {
            id[i] = (byte) Integer.parseInt(hexId.substring(2 * i, 2 * i + 2), 16);
        }
        this.socket = new Socket(host, port);
        this.out = socket.getOutputStream();
        Thread reader = new Thread(this, "x9-controller-stub");
        reader.setDaemon(true);
        reader.start();
    }

    public static void main(String[] args) throws Exception {
        X9ControllerStub x9 = new X9ControllerStub(args[0], Integer.parseInt(args[1]), args[2]);
        x9.login("X9-STUB", "1.0.0", "HW-1");
        Thread beat = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(30000);
                    x9.heartbeat();
                }
            } catch (Exception e) {
                // stopped
            }
        });
        beat.setDaemon(true);
        beat.start();
        System.out.println("X9 controller stand-in " + args[2] + " logged in to " + args[0] + ":" + args[1]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            try {
                x9.command(line.trim().split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("? " + e);
            }
        }
        x9.close();
    }

    private void command(String[] a) throws IOException {
        switch (a[0]) {
            case "heartbeat": heartbeat(); break;
            case "status": statusReport(3, 5, 11); break;
            case "play": send(0x1E, 1, playStatus()); break;
            case "envreq": environmentRequest(a[1]); break;
            case "upgrade": upgradeStatus(a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3])); break;
            case "material": materialStatus(a[1], a[2], a[3], a[4]); break;
            case "exec":
                planExecuted(a[1], a[2], a[3], Integer.parseInt(a[4]), Integer.parseInt(a[5]),
                        Integer.parseInt(a[6]), Integer.parseInt(a[7]), a.length > 8 ? a[8] : "");
                break;
            case "fault": {
                int[] v = new int[a.length - 1];
                for (int i = 0; i < v.length; i++) {
                    v[i] = Integer.parseInt(a[i + 1]);
                }
                faults(v);
                break;
            }
            case "env": {
                Map<String, String> vars = new LinkedHashMap<>();
                for (int i = 1; i < a.length; i++) {
                    String[] kv = a[i].split("=", 2);
                    vars.put(kv[0], kv[1]);
                }
                environmentVars(vars);
                break;
            }
            default: System.out.println("? " + a[0]);
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    // ---------------------------------------------------------------- what the controller sends

    public void login(String product, String software, String hardware) throws IOException {
        send(0x01, 1, texts(product, software, hardware));
    }

    public void heartbeat() throws IOException {
        send(0x02, 1, new byte[0]);
    }

    /** 0x09: the given statuses from what the controller keeps */
    public void statusReport(int... statusIds) throws IOException {
        send(0x09, 1, statuses(statusIds));
    }

    /** 0x0A: pairs of fault type and value */
    public void faults(int... typeValuePairs) throws IOException {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(typeValuePairs.length / 2);
        for (int i = 0; i + 1 < typeValuePairs.length; i += 2) {
            p.write(typeValuePairs[i]);
            p.write(0);
            p.write(1);
            p.write(typeValuePairs[i + 1]);
        }
        send(0x0A, 1, p.toByteArray());
    }

    /** 0x1C: asks for environment data; returns the frame number that the answer must carry */
    public int environmentRequest(String source) throws IOException {
        return send(0x1C, 1, texts(source));
    }

    /** 0x1F: environment variables */
    public void environmentVars(Map<String, String> vars) throws IOException {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(vars.size());
        for (Map.Entry<String, String> e : vars.entrySet()) {
            p.write(texts(e.getKey()));
            p.write(0x02);
            p.write(texts(e.getValue()));
        }
        send(0x1F, 1, p.toByteArray());
    }

    /** 0x2A: upgrade task status */
    public void upgradeStatus(String taskId, int percentage, int status) throws IOException {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(texts(taskId));
        p.write(percentage);
        p.write(new byte[] {(byte) (status >> 24), (byte) (status >> 16), (byte) (status >> 8), (byte) status});
        send(0x2A, 1, p.toByteArray());
    }

    /** 0x2C: a plan item was executed at execTime (yyyyMMddHHmmss) */
    public void planExecuted(String planId, String itemId, String execTime, int ctrlType, int ctrlValue,
                             int execRes, int errCode, String errMessage) throws IOException {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(texts(planId, itemId));
        p.write(time(execTime));
        p.write(time(execTime));
        p.write(new byte[] {(byte) ctrlType, (byte) ctrlValue, 0, 0, 0, (byte) execRes, (byte) errCode});
        p.write(texts(errMessage));
        send(0x2C, 1, p.toByteArray());
    }

    /** 0x1D: a material was played from start to end (yyyyMMddHHmmss) */
    public void materialStatus(String playId, String materialId, String start, String end) throws IOException {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(texts(playId, materialId));
        p.write(time(start));
        p.write(time(end));
        send(0x1D, 1, p.toByteArray());
    }

    /** Sends a frame with the controller's next frame number and returns that number. */
    public synchronized int send(int cmd, int flag, byte[] payload) throws IOException {
        int num = folNum++ & 0xffff;
        write(cmd, num, flag, payload);
        return num;
    }

    private synchronized void write(int cmd, int num, int flag, byte[] payload) throws IOException {
        byte[] f = new byte[payload.length + 15];
        f[0] = 0x02;
        System.arraycopy(id, 0, f, 1, 8);
        f[9] = (byte) (num >> 8);
        f[10] = (byte) num;
        f[11] = (byte) flag;
        f[12] = (byte) cmd;
        System.arraycopy(payload, 0, f, 13, payload.length);
        f[f.length - 2] = (byte) sum(f);
        f[f.length - 1] = 0x03;
        out.write(FcmsSignStub.escape(f));
        out.flush();
    }

    // ---------------------------------------------------------------- what the controller receives

    /** Waits for a received frame with this command, takes it from the list and returns it; null after millis. */
    public byte[] awaitFrame(int cmd, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (received) {
            while (true) {
                for (byte[] f : received) {
                    if ((f[12] & 0xff) == cmd) {
                        received.remove(f);
                        return f;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    @Override
    public void run() {
        try {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] f;
            while ((f = FcmsSignStub.readFrame(in, pending)) != null) {
                if (f.length < 15 || (byte) sum(f) != f[f.length - 2]) {
                    continue; // bad sum: dropped
                }
                if ((f[11] & 0xff) == 1) {
                    answer(f);
                } else {
                    notice(f);
                }
                synchronized (received) {
                    received.add(f);
                    received.notifyAll();
                }
            }
        } catch (IOException e) {
            // connection gone
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void notice(byte[] f) {
        int cmd = f[12] & 0xff;
        if (cmd == 0x81 && f.length > 18) {
            playId = new String(f, 16, f[15] & 0xff, StandardCharsets.UTF_8);
        } else if (cmd == 0x9C) {
            Map<String, String> vars = new LinkedHashMap<>();
            int i = 15;
            for (int n = 0; n < (f[14] & 0xff); n++) {
                String key = new String(f, i + 1, f[i] & 0xff, StandardCharsets.UTF_8);
                i += 1 + (f[i] & 0xff) + 1;
                vars.put(key, new String(f, i + 1, f[i] & 0xff, StandardCharsets.UTF_8));
                i += 1 + (f[i] & 0xff);
            }
            environmentData = vars;
        }
    }

    private void answer(byte[] f) throws IOException {
        int cmd = f[12] & 0xff;
        int num = ((f[9] & 0xff) << 8) | (f[10] & 0xff);
        byte[] p = Arrays.copyOfRange(f, 13, f.length - 2);
        ByteArrayOutputStream a = new ByteArrayOutputStream();
        a.write(0);
        switch (cmd) {
            case 0x06: {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
                c.clear();
                c.set(((p[0] & 0xff) << 8) | (p[1] & 0xff), p[2] - 1, p[3], p[4], p[5], p[6]);
                clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                break;
            }
            case 0x08: {
                int[] ids = new int[p[0] & 0xff];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = p[1 + i] & 0xff;
                }
                a.write(statuses(ids));
                break;
            }
            case 0x0D:
                brightness = p[0] & 0xff;
                break;
            case 0x0E:
                switchValue = p[0] & 0xff;
                break;
            case 0x0B: {
                String plan = new String(p, 5, p[4] & 0xff, StandardCharsets.UTF_8);
                plans.put(plan, p);
                break;
            }
            case 0x0C: {
                String plan = new String(p, 2, p[1] & 0xff, StandardCharsets.UTF_8);
                if (p[0] == 0) {
                    plans.remove(plan);
                    runningPlans.remove(plan);
                } else if (p[0] == 1) {
                    if (plans.containsKey(plan)) {
                        runningPlans.add(plan);
                    } else {
                        a.reset();
                        a.write(1);
                    }
                } else if (p[0] == 2) {
                    runningPlans.remove(plan);
                } else if (p[0] == 3) {
                    plans.clear();
                    runningPlans.clear();
                }
                break;
            }
            case 0x18: // parameter set: 1 block size, 8 environment source
                if (p[0] == 8) {
                    environmentSource = new String(p, 7, p[6] & 0xff, StandardCharsets.UTF_8);
                }
                break;
            case 0x15:
                a.write(playStatus());
                break;
            default:
                break;
        }
        write(cmd | 0x80, num, 0, a.toByteArray());
    }

    // ---------------------------------------------------------------- payload parts

    /** count, then for each status: id, supported, two length bytes, data */
    private byte[] statuses(int... ids) throws IOException {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(ids.length);
        for (int sid : ids) {
            byte[] data = sid == 3 ? new byte[] {(byte) switchValue}
                    : sid == 5 ? new byte[] {(byte) brightness}
                    : sid == 11 ? new byte[] {(byte) (width >> 8), (byte) width, (byte) (height >> 8), (byte) height}
                    : null;
            p.write(sid);
            p.write(data == null ? 0 : 1);
            p.write(0);
            p.write(data == null ? 0 : data.length);
            if (data != null) {
                p.write(data);
            }
        }
        return p.toByteArray();
    }

    /** play id, current plan, current program, then a count and each kept plan with its size twice */
    private byte[] playStatus() throws IOException {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        String now = runningPlans.isEmpty() ? "" : runningPlans.iterator().next();
        p.write(texts(playId, now, ""));
        p.write(plans.size());
        for (Map.Entry<String, byte[]> e : plans.entrySet()) {
            p.write(texts(e.getKey()));
            for (int twice = 0; twice < 2; twice++) {
                long size = e.getValue().length;
                for (int s = 56; s >= 0; s -= 8) {
                    p.write((int) (size >> s));
                }
            }
        }
        return p.toByteArray();
    }

    /** each text as a length byte and its bytes */
    private static byte[] texts(String... texts) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        for (String t : texts) {
            byte[] b = t.getBytes(StandardCharsets.UTF_8);
            p.write(b.length);
            p.write(b, 0, b.length);
        }
        return p.toByteArray();
    }

    /** yyyyMMddHHmmss as the 9 bytes of an X9 time */
    private static byte[] time(String t) {
        int year = Integer.parseInt(t.substring(0, 4));
        byte[] b = new byte[9];
        b[0] = (byte) (year >> 8);
        b[1] = (byte) year;
        for (int i = 0; i < 5; i++) {
            b[2 + i] = (byte) Integer.parseInt(t.substring(4 + 2 * i, 6 + 2 * i));
        }
        return b;
    }

    /** byte sum from after the head up to the sum byte */
    private static int sum(byte[] f) {
        int s = 0;
        for (int i = 1; i < f.length - 2; i++) {
            s += f[i] & 0xff;
        }
        return s;
    }
}
