package glasses;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the smart glasses (a device): their TCP 3456 peer, the server end of the phone's
 * Netty link (NettyManager). A frame is int 291001960, int its whole length, then cmd, time,
 * remark, byteType and data, each an int length and its bytes. While the glasses' server is open
 * (IME op 33) it answers "2" (remark a photo's path; type "small" asks for its thumbnail) with the
 * picture, "3" (a video's path) with the video, "4" with the photo names one a line, and "8"
 * (close the server) with "5", then closes; "1" (a text to show) has no answer. It listens on
 * loopback; the shadow Route (of Netty's Bootstrap) sends the phone's connect to
 * 192.168.x.x:3456 there, so no packet leaves this machine.
 */
public class GlassesTcp {
    static final int IDENTIFIED = 291001960;
    private static int port;

    /** Starts the peer (once); returns its port. */
    public static synchronized int start() {
        if (port != 0) {
            return port;
        }
        final ServerSocket server;
        try {
            server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("glasses: cannot start the TCP peer", e);
        }
        port = server.getLocalPort();
        daemon("glasses-tcp", new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        daemon("glasses-tcp-link", new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        return port;
    }

    /** Shadow of Netty's Bootstrap: a connect to 192.168.x.x:3456 reaches the glasses' peer. */
    @Implements(Bootstrap.class)
    public static class Route {
        @RealObject
        private Bootstrap bootstrap;

        @Implementation
        protected ChannelFuture connect(String host, int port) {
            boolean glasses = host.startsWith("192.168.") && port == 3456;
            return bootstrap.connect(glasses ? new InetSocketAddress("127.0.0.1", start()) : new InetSocketAddress(host, port));
        }
    }

    private static void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (Glasses.get().state().fileServer && in.readInt() == IDENTIFIED) {
                in.readInt();
                String cmd = text(in), time = text(in), remark = text(in), type = text(in);
                bytes(in);
                GlassesState s = Glasses.get().state();
                String name = remark.substring(remark.lastIndexOf('/') + 1);
                if (cmd.equals("2")) {
                    byte[] b = GlassesFiles.file(s, "small".equals(type) ? ".thumbnails" : "photos", name);
                    frame(out, "2", remark, type, b == null ? new byte[0] : b);
                } else if (cmd.equals("3")) {
                    byte[] b = GlassesFiles.file(s, "videos", name);
                    frame(out, "3", remark, "video", b == null ? new byte[0] : b);
                } else if (cmd.equals("4")) {
                    frame(out, "4", remark, "small", String.join("\n", s.photos).getBytes(StandardCharsets.UTF_8));
                } else if (cmd.equals("8")) {
                    frame(out, "5", "5", "5", new byte[0]);
                    break;
                }
            }
        } catch (IOException e) {
            // the phone closed the link
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void frame(DataOutputStream out, String cmd, String remark, String type, byte[] data) throws IOException {
        String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
        byte[][] fields = {cmd.getBytes(StandardCharsets.UTF_8), time.getBytes(StandardCharsets.UTF_8),
                remark.getBytes(StandardCharsets.UTF_8), type.getBytes(StandardCharsets.UTF_8), data};
        int total = 28;
        for (byte[] f : fields) {
            total += f.length;
        }
        out.writeInt(IDENTIFIED);
        out.writeInt(total);
        for (byte[] f : fields) {
            out.writeInt(f.length);
            out.write(f);
        }
        out.flush();
    }

    private static byte[] bytes(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    private static String text(DataInputStream in) throws IOException {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
