/*
 * Stand-in for an FCMS sign: these machines have no LED sign, so this small program plays one on
 * this machine for the SDK's tests and for trying the SDK by hand. It is not part of the SDK.
 * It speaks the FCMS frames (0x02, address "00", payload, CRC-16/XMODEM high byte first, 0x03,
 * inner 0x02/0x03/0x1b escaped) and keeps the sign's files in a folder.
 *
 * Start (see README): mvn -q test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=stubs.FcmsSignStub -Dexec.args="<port> <folder> [blockSize, 2048 unless given]"
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class FcmsSignStub implements Runnable {
    public static final String VERSION = "FCMS-STUB-V1";

    private final ServerSocket server;
    private final File folder;
    private final int blockSize;
    /** fault word answered to 3031; 0 while healthy */
    public volatile int faultWord = 0;
    /** frames still answered before the sign goes silent, as one that loses power mid-transfer */
    public volatile int answersLeft = Integer.MAX_VALUE;
    /** text answered to 3937 after index 001, stop time 00010, mode 00 and speed 00005 */
    public volatile byte[] showText = new byte[0];
    private volatile char lightMode = '0';
    private volatile int lightGrade = 31;
    private volatile long clockOffset = 0;

    public FcmsSignStub(int port, File folder, int blockSize) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.folder = folder;
        this.blockSize = blockSize;
        folder.mkdirs();
    }

    public static void main(String[] args) throws Exception {
        int blockSize = args.length > 2 ? Integer.parseInt(args[2]) : 2048;
        FcmsSignStub sign = new FcmsSignStub(Integer.parseInt(args[0]), new File(args[1]), blockSize);
        System.out.println("FCMS sign stand-in on 127.0.0.1:" + sign.getPort() + ", folder " + sign.folder.getAbsolutePath());
        sign.run();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public Thread start() {
        Thread t = new Thread(this, "fcms-sign-stub");
        t.setDaemon(true);
        t.start();
        return t;
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] frame;
            while ((frame = readFrame(in, pending)) != null) {
                int len = frame.length;
                if (len < 8 || crc(frame, 1, len - 3) != (((frame[len - 3] & 0xff) << 8) | (frame[len - 2] & 0xff))) {
                    continue; // bad CRC: no answer
                }
                byte[] answer = answer(Arrays.copyOfRange(frame, 3, len - 3));
                if (answer == null || answersLeft-- <= 0) {
                    return; // missing file or silent sign: close without answering
                }
                out.write(toFrame(answer));
                out.flush();
            }
        } catch (IOException e) {
            // connection gone
        }
    }

    /** Reads up to the next 0x02 ... 0x03 and returns it unescaped, or null at the end of the stream. */
    static byte[] readFrame(InputStream in, ByteArrayOutputStream pending) throws IOException {
        byte[] buf = new byte[8192];
        while (true) {
            byte[] bytes = pending.toByteArray();
            int head = indexOf(bytes, (byte) 0x02, 0);
            int tail = head < 0 ? -1 : indexOf(bytes, (byte) 0x03, head + 1);
            if (tail >= 0) {
                pending.reset();
                pending.write(bytes, tail + 1, bytes.length - tail - 1);
                return unescape(Arrays.copyOfRange(bytes, head, tail + 1));
            }
            int n = in.read(buf);
            if (n <= 0) {
                return null;
            }
            pending.write(buf, 0, n);
        }
    }

    private byte[] answer(byte[] p) throws IOException {
        String cmd = new String(p, 0, 2, StandardCharsets.US_ASCII);
        String rest = new String(p, 2, p.length - 2, StandardCharsets.ISO_8859_1);
        switch (cmd) {
            case "01":
                return ascii(String.format("%04X", faultWord));
            case "04":
                lightMode = rest.charAt(0);
                return ascii("0");
            case "05":
                lightGrade = Integer.parseInt(rest.substring(0, 2));
                return ascii("0");
            case "06":
                return ascii(lightMode + String.format("%02d", lightGrade));
            case "08":
                try {
                    clockOffset = stamp().parse(rest.substring(0, 14)).getTime() - System.currentTimeMillis();
                } catch (Exception e) {
                    return ascii("1");
                }
                return ascii("0");
            case "07":
                return ascii(stamp().format(new Date(System.currentTimeMillis() + clockOffset)));
            case "10": {
                int plus = indexOf(p, (byte) 0x2B, 2);
                File f = file(new String(p, 2, plus - 2, StandardCharsets.ISO_8859_1));
                int offset = readInt(p, plus + 1);
                f.getParentFile().mkdirs();
                try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                    if (offset == 0) {
                        raf.setLength(0);
                    }
                    raf.seek(offset);
                    raf.write(p, plus + 5, p.length - plus - 5);
                }
                return ascii("0");
            }
            case "09": {
                File f = file(new String(p, 2, p.length - 6, StandardCharsets.ISO_8859_1));
                if (!f.isFile()) {
                    return null;
                }
                byte[] data = Files.readAllBytes(f.toPath());
                int offset = Math.min(readInt(p, p.length - 4), data.length);
                return Arrays.copyOfRange(data, offset, Math.min(data.length, offset + blockSize));
            }
            case "14": {
                File[] files = file(rest).listFiles();
                try (PrintWriter w = new PrintWriter(file("dir.txt"), "UTF-8")) {
                    for (File f : files == null ? new File[0] : files) {
                        w.printf("%s 1 sign sign %d %s %s%n", f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--",
                                f.length(), new SimpleDateFormat("MMM dd HH:mm").format(new Date(f.lastModified())), f.getName());
                    }
                }
                return ascii("0");
            }
            case "19": {
                File f = file(rest);
                return ascii(f.isFile() && f.delete() ? "0" : "1");
            }
            case "98":
                return ascii(file("playlist/" + rest).isFile() ? "0" : "1");
            case "97": {
                byte[] head = ascii("001" + "00010" + "00" + "00005");
                byte[] a = Arrays.copyOf(head, head.length + showText.length);
                System.arraycopy(showText, 0, a, head.length, showText.length);
                return a;
            }
            case "99": {
                byte[] v = VERSION.getBytes(StandardCharsets.US_ASCII);
                byte[] a = Arrays.copyOf(v, v.length + 4);
                a[v.length + 1] = 1;
                a[v.length + 2] = 2;
                a[v.length + 3] = 3;
                return a;
            }
            default: // 3131 reboot and everything else
                return ascii("0");
        }
    }

    private File file(String name) {
        return new File(folder, name);
    }

    private static SimpleDateFormat stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss");
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private static int indexOf(byte[] b, byte v, int from) {
        for (int i = from; i < b.length; i++) {
            if (b[i] == v) {
                return i;
            }
        }
        return -1;
    }

    /** CRC-16/XMODEM, bit by bit */
    static int crc(byte[] b, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= (b[i] & 0xff) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xffff;
        }
        return crc;
    }

    static byte[] toFrame(byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = 0x02;
        f[1] = '0';
        f[2] = '0';
        System.arraycopy(payload, 0, f, 3, payload.length);
        int c = crc(f, 1, f.length - 3);
        f[f.length - 3] = (byte) (c >> 8);
        f[f.length - 2] = (byte) c;
        f[f.length - 1] = 0x03;
        return escape(f);
    }

    /** Escapes the inner 0x02, 0x03 and 0x1b of a frame as 0x1b 0xe7, 0x1b 0xe8 and 0x1b 0x00. */
    static byte[] escape(byte[] f) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02);
        for (int i = 1; i < f.length - 1; i++) {
            if (f[i] == 0x02 || f[i] == 0x03 || f[i] == 0x1b) {
                out.write(0x1b);
                out.write(f[i] == 0x02 ? 0xe7 : f[i] == 0x03 ? 0xe8 : 0x00);
            } else {
                out.write(f[i]);
            }
        }
        out.write(0x03);
        return out.toByteArray();
    }

    static byte[] unescape(byte[] f) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < f.length; i++) {
            if (f[i] == 0x1b && i + 1 < f.length) {
                int e = f[++i] & 0xff;
                out.write(e == 0xe7 ? 0x02 : e == 0xe8 ? 0x03 : 0x1b);
            } else {
                out.write(f[i]);
            }
        }
        return out.toByteArray();
    }
}
