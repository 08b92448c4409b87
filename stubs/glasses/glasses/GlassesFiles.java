package glasses;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the smart glasses (a device): their Wi-Fi file server. While the glasses have
 * joined a network and opened the server (IME op 33), it answers at their address
 * (GlassesState.wifiIp): GET /cgi-bin/listfiles?photos|videos (plain text, one file name a line),
 * /data/GlassData/photos/NAME, /data/GlassData/videos/NAME and /data/GlassData/.thumbnails/NAME
 * (a photo's NAME or BASE_jpg_thumb.jpg, a video's BASE.jpg), a Range answered with 206. It
 * listens on loopback; start() routes the app's HTTP for 192.168.x.x to it with a JVM
 * ProxySelector, so no packet leaves this machine. A photo is a JPEG of one colour and a video a
 * run of bytes, both made from the name.
 */
public class GlassesFiles {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Map<String, byte[]> made = new ConcurrentHashMap<String, byte[]>();
    private static int port;

    /** Starts the server (once) and routes 192.168.x.x to it; returns its port. */
    public static synchronized int start() {
        if (port != 0) {
            return port;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", GlassesFiles::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "glasses-files");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            port = server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("glasses: cannot start the file server", e);
        }
        final List<Proxy> route = Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
        final ProxySelector others = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getHost() != null && uri.getHost().startsWith("192.168.") ? route : others.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress at, IOException e) {
                others.connectFailed(uri, at, e);
            }
        });
        return port;
    }

    /** The bytes of a photo, a video or a thumbnail the glasses hold, or null. */
    public static byte[] file(GlassesState s, String dir, String name) {
        if ("photos".equals(dir) && s.photos.contains(name)) {
            return made("p" + name, () -> jpeg(name, 640, 480));
        }
        if ("videos".equals(dir) && s.videos.contains(name)) {
            return made("v" + name, () -> video(name));
        }
        if (".thumbnails".equals(dir)) {
            for (String p : s.photos) {
                if (name.equals(p) || name.equals(base(p) + "_jpg_thumb.jpg")) {
                    return made("t" + p, () -> jpeg(p, 160, 120));
                }
            }
            for (String v : s.videos) {
                if (name.equals(base(v) + ".jpg")) {
                    return made("t" + v, () -> jpeg(v, 160, 120));
                }
            }
        }
        return null;
    }

    private static void handle(HttpExchange x) throws IOException {
        GlassesState s = Glasses.get().state();
        URI uri = x.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : x.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        byte[] body = null;
        if (!s.fileServer || !s.ip().equals(host)) {
            send(x, 504, "the glasses do not answer at " + host);   // as a proxy reports a silent host
            return;
        }
        if (path.equals("/cgi-bin/listfiles")) {
            List<String> names = "videos".equals(uri.getQuery()) ? s.videos : s.photos;
            body = String.join("\n", names).concat(names.isEmpty() ? "" : "\n").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/data/GlassData/")) {
            String[] p = path.substring("/data/GlassData/".length()).split("/", 2);
            body = p.length == 2 ? file(s, p[0], p[1]) : null;
        }
        if (body == null) {
            send(x, 404, "no such file: " + path);
            return;
        }
        String range = x.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.matches()) {
            answer(x, 200, body, 0, body.length);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Long.parseLong(m.group(2)), body.length - 1);
        if (from >= body.length || from > to) {
            x.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(x, 416, "range not satisfiable");
            return;
        }
        x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        answer(x, 206, body, (int) from, (int) (to + 1));
    }

    private static void answer(HttpExchange x, int code, byte[] body, int from, int to) throws IOException {
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        x.sendResponseHeaders(code, to > from ? to - from : -1);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body, from, to - from);
        }
    }

    private static void send(HttpExchange x, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(code, b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }

    private interface Maker {
        byte[] make() throws IOException;
    }

    private static byte[] made(String key, Maker maker) {
        return made.computeIfAbsent(key, k -> {
            try {
                return maker.make();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String base(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** A JPEG of one colour, the colour from the name. */
    private static byte[] jpeg(String name, int w, int h) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** An MP4 file type box, then bytes made from the name. */
    private static byte[] video(String name) {
        byte[] b = new byte[96 * 1024 + name.length()];
        new Random(name.hashCode()).nextBytes(b);
        byte[] ftyp = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'};
        System.arraycopy(ftyp, 0, b, 0, ftyp.length);
        return b;
    }
}
