package standin.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in download server (not the maker's): serves the files of one folder on this machine over
 * HTTP GET, the URL path naming the file below the folder (font/FontsSetting.json,
 * CardList/full_color_models.json, ...). The app reaches it when the system property
 * fenvinor.download.host points at it.
 * Start: java stubs/servers/standin/download/DownloadServer.java FOLDER [PORT]
 */
public class DownloadServer {

    private final HttpServer server;

    private DownloadServer(HttpServer server) {
        this.server = server;
    }

    /** Starts serving root on port (0 picks a free one) of the loopback address. */
    public static DownloadServer start(File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(root, exchange));
        server.start();
        return new DownloadServer(server);
    }

    /** The address to give fenvinor.download.host. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean found = file.isFile() && file.getPath().startsWith(root.getCanonicalPath() + File.separator);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : ".");
        DownloadServer server = start(root, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + root.getCanonicalPath() + " at " + server.address());
    }
}
