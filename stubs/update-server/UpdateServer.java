// Stand-in for the app's update server (HOST in MainActivity), listening on this machine only.
// It serves the hot update in DIR/bundle: java stubs/update-server/UpdateServer.java PORT DIR
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Runs a loopback HTTP server that answers hot-update checks and serves the bundle folder as a
 * zip. On each check, the first handler rereads DIR/bundle/version and compares the query's
 * appVersionCode and zipVersionCode with the apkVersion and bundleVersion numbers in that file.
 * When the client's bundle is older, the answer points it at /bundle.zip, whose handler zips every
 * file in the folder on each request.
 */
public class UpdateServer {
    public static void main(String[] args) throws IOException {
        File bundle = new File(args[1], "bundle");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/system/appEdition/checkVersionZip", exchange -> {
            String version = Files.readString(new File(bundle, "version").toPath());
            String query = exchange.getRequestURI().getQuery();
            String answer = "{\"success\":false}";
            // A missing query or a different app version gives success false, but when neither
            // side has the number, -1 equals -1 and the check goes on. Example:
            // appVersionCode=3&zipVersionCode=5 against apkVersion 3 and bundleVersion 7 gives
            // isNewest false plus a depositPath.
            if (query != null && number(query, "appVersionCode=") == number(version, "\"apkVersion\"\\s*:\\s*")) {
                boolean newest = number(query, "zipVersionCode=") >= number(version, "\"bundleVersion\"\\s*:\\s*");
                // The download link reuses the request's Host header, so the client fetches the
                // zip from the address it called.
                String deposit = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/bundle.zip";
                answer = "{\"success\":true,\"obj\":{\"isNewest\":" + newest + (newest ? "" : ",\"depositPath\":\"" + deposit + "\"") + "}}";
            }
            send(exchange, answer.getBytes());
        });
        server.createContext("/bundle.zip", exchange -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (File file : bundle.listFiles()) {
                    // Each file becomes an entry under bundle/ in the zip, the version file
                    // included.
                    zip.putNextEntry(new ZipEntry("bundle/" + file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                }
            }
            send(exchange, out.toByteArray());
        });
        server.start();
        System.out.println("update server on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + bundle);
    }

    /** The whole number after the pattern in the text, or -1. */
    private static long number(String text, String before) {
        // The prefix is a regex, so callers escape JSON quotes and allow spaces, and the first
        // match wins.
        Matcher matcher = Pattern.compile(before + "(-?\\d+)").matcher(text);
        return matcher.find() ? Long.parseLong(matcher.group(1)) : -1;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
