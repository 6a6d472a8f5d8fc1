// Stand-in for Facebook itself: a small local HTTP server (reached through the JVM proxy setting)
// that serves the mobile video page and the video bytes for the files in a folder, one per video id.
package facebook.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookServer {
    private static final Pattern QUERY_ID = Pattern.compile("(?:^|&)v=([\\w.-]+)(?:&|$)");
    private static final Pattern PATH_ID = Pattern.compile("/videos/([\\w.-]+)/?$");
    private static final Pattern VIDEO_FILE = Pattern.compile("^/v/([\\w.-]+)$");
    private static final Pattern RANGE = Pattern.compile("^bytes=(\\d+)-(\\d*)$");

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private FacebookServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts serving the folder's videos on 127.0.0.1; port 0 picks a free port. */
    public static FacebookServer start(File folder, int port) throws IOException {
        return new FacebookServer(folder, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: folder [port]. Prints the port it listens on. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        System.out.println(start(new File(args[0]), port).getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = String.valueOf(exchange.getRequestURI().getPath());
            Matcher file = VIDEO_FILE.matcher(path);
            Matcher byQuery = QUERY_ID.matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
            Matcher byPath = PATH_ID.matcher(path);
            String id = byQuery.find() ? byQuery.group(1) : byPath.find() ? byPath.group(1) : null;
            if (file.find()) {
                sendVideo(exchange, findFile(file.group(1), true));
            } else if (id != null) {
                sendPage(exchange, id, findFile(id, false));
            } else {
                sendText(exchange, 404, "text/plain", "Not found");
            }
        } finally {
            exchange.close();
        }
    }

    /** Finds a folder file by whole name, or by video id (the name without its extension). */
    private File findFile(String name, boolean withExtension) {
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String n = f.getName();
            int dot = n.lastIndexOf('.');
            if (f.isFile() && (withExtension || dot < 0 ? n : n.substring(0, dot)).equals(name)) {
                return f;
            }
        }
        return null;
    }

    private void sendPage(HttpExchange exchange, String id, File video) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Video " + id
                + " | Facebook</title><meta property=\"og:title\" content=\"Video " + id + "\"></head><body>");
        if (video == null) {
            html.append("<p>This video isn't available.</p>");
        } else {
            html.append("<h3><span><strong><a href=\"/page").append(id).append("\">Page ").append(id)
                    .append("</a></strong></span></h3><div data-store=\"{&quot;videoID&quot;:&quot;").append(id)
                    .append("&quot;,&quot;src&quot;:&quot;http:\\/\\/video.facebook.com\\/v\\/")
                    .append(video.getName()).append("&quot;}\" data-sigil=\"inlineVideo\"></div>");
        }
        sendText(exchange, 200, "text/html; charset=UTF-8", html.append("</body></html>").toString());
    }

    private void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        if (sendHeaders(exchange, status, body.length)) {
            exchange.getResponseBody().write(body);
        }
    }

    /** Sends status and Content-Length; returns false for HEAD, which gets no body. */
    private boolean sendHeaders(HttpExchange exchange, int status, long length) throws IOException {
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
        }
        exchange.sendResponseHeaders(status, head || length == 0 ? -1 : length);
        return !head;
    }

    private void sendVideo(HttpExchange exchange, File video) throws IOException {
        if (video == null) {
            sendText(exchange, 404, "text/plain", "Not found");
            return;
        }
        long size = video.length();
        long start = 0;
        long end = size - 1;
        int status = 200;
        Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")).trim());
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range.find()) {
            start = Long.parseLong(range.group(1));
            end = range.group(2).isEmpty() ? size - 1 : Math.min(Long.parseLong(range.group(2)), size - 1);
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                sendText(exchange, 416, "text/plain", "Range not satisfiable");
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
            status = 206;
        }
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        if (!sendHeaders(exchange, status, end - start + 1)) {
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(video, "r")) {
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[64 * 1024];
            in.seek(start);
            for (long left = end - start + 1; left > 0; ) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }
}
