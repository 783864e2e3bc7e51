// Stand-in for the feed, tile, station and image servers that can't be had here (weather.wdtinc.com,
// weather-feeds.example, tiles.example, station-api.example, swarm-tiles.example, api.forecast.io, media.example).
// The app reaches it as its proxy (http.proxyHost/Port; for https.proxyHost/Port it answers CONNECT and speaks TLS
// with the keystore named by -Dfeedserver.keystore and -Dfeedserver.storepass). A request gets the file
//   data/<host><path>[_<location>].<ext>
// where a path ending in '/' names its "index", <location> is the query's ZIP (else its lat,lon), other query
// parameters are ignored, and <ext> (xml, json, rss, html, png, jpg) sets the Content-Type. No such file: 404.
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class FeedServer {
    /** One request as received; the body is empty unless one was sent (POST). */
    public record Request(String method, String host, String path, byte[] body) {}

    private static final Map<String, String> TYPES = Map.of("xml", "text/xml", "json", "application/json",
            "rss", "application/rss+xml", "html", "text/html", "png", "image/png", "jpg", "image/jpeg");

    private final File mData = new File(System.getProperty("feedserver.data", "stubs/server/data"));
    private final List<Request> mRequests = new ArrayList<Request>();
    private final Map<String, Service> mServices = new HashMap<String, Service>();

    /** A stand-in for a service that answers by itself and keeps what it is given; null falls back to the data folder. */
    public interface Service {
        String answer(Request request);
    }
    private final SSLSocketFactory mTls;
    private final ServerSocket mServer;

    private FeedServer(int port) throws IOException {
        mTls = tls();
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept);
    }

    /** Brings a server up on the loopback address; port 0 takes any free one. */
    public static FeedServer start(int port) throws IOException {
        return new FeedServer(port);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("FeedServer on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).port());
        Thread.currentThread().join();
    }

    /** Lets a stand-in service answer for its host. */
    public void register(String host, Service service) {
        mServices.put(host, service);
    }

    public int port() {
        return mServer.getLocalPort();
    }

    public void stop() throws IOException {
        mServer.close();
    }

    /** @return the last 100 requests, oldest first. */
    public List<Request> requests() {
        synchronized (mRequests) {
            return new ArrayList<Request>(mRequests);
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "FeedServer");
        thread.setDaemon(true);
        thread.start();
    }

    private static SSLSocketFactory tls() throws IOException {
        String store = System.getProperty("feedserver.keystore");
        if (store == null) {
            return null;
        }
        try {
            char[] pass = System.getProperty("feedserver.storepass", "changeit").toCharArray();
            KeyManagerFactory keys = KeyManagerFactory.getInstance("PKIX");
            keys.init(KeyStore.getInstance(new File(store), pass), pass);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void accept() {
        while (!mServer.isClosed()) {
            try {
                Socket socket = mServer.accept();
                daemon(() -> serve(socket));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            OutputStream out = socket.getOutputStream();
            if (!"CONNECT".equals(line[0])) {
                answer(in, out, line, headers, headers.getOrDefault("host", "").replaceAll(":.*", ""));
            } else if (mTls == null) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } else {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = line[1].replaceAll(":.*", "");
                // Every CONNECT host is served with the one certificate from the feedserver
                // keystore, whereas each real host presents its own, so the app must trust that
                // keystore.
                try (SSLSocket tls = (SSLSocket) mTls.createSocket(socket, host, socket.getPort(), false)) {
                    tls.setUseClientMode(false);
                    in = new BufferedInputStream(tls.getInputStream());
                    answer(in, tls.getOutputStream(), readLine(in).split(" "), readHeaders(in), host);
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent nonsense
        }
    }

    private void answer(InputStream in, OutputStream out, String[] line, Map<String, String> headers, String host)
            throws IOException {
        URI uri = URI.create(line[1]);
        host = uri.getHost() != null ? uri.getHost() : host;
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        String query = uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "";
        Request request = new Request(line[0], host, uri.getRawPath() + query, body);
        synchronized (mRequests) {
            mRequests.add(request);
            if (mRequests.size() > 100) {
                mRequests.remove(0);
            }
        }
        Service service = mServices.get(host);
        String answer = service != null ? service.answer(request) : null;
        File file = answer != null ? null : find(host, uri.getPath(), uri.getQuery());
        byte[] doc = answer != null ? answer.getBytes(StandardCharsets.UTF_8) : file != null
                ? Files.readAllBytes(file.toPath()) : "Not found".getBytes(StandardCharsets.US_ASCII);
        String name = answer != null ? (answer.startsWith("<") ? ".xml" : ".json") : file != null ? file.getName() : "";
        out.write(("HTTP/1.1 " + (answer != null || file != null ? "200 OK" : "404 Not Found") + "\r\nContent-Type: "
                + TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "text/plain") + "\r\nContent-Length: "
                + doc.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(doc);
        out.flush();
    }

    private File find(String host, String path, String query) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query != null ? query.split("&") : new String[0]) {
            params.put(pair.replaceAll("=.*", "").toLowerCase(), pair.replaceAll("^[^=]*=?", ""));
        }
        String location = params.containsKey("zip") ? params.get("zip") : params.containsKey("lat")
                && params.containsKey("lon") ? params.get("lat") + "," + params.get("lon") : null;
        String name = host + path + (path.endsWith("/") ? "index" : "") + (location != null ? "_" + location : "");
        if (host.isEmpty() || name.contains("..")) {
            return null;
        }
        if (new File(mData, name).isFile()) {
            return new File(mData, name);
        }
        for (String ext : TYPES.keySet()) {
            if (new File(mData, name + "." + ext).isFile()) {
                return new File(mData, name + "." + ext);
            }
        }
        return null;
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            headers.put(line.replaceAll(":.*", "").trim().toLowerCase(), line.replaceAll("^[^:]*:", "").trim());
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("end of stream");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
