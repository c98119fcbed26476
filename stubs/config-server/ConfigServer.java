// Stand-in for the app's remote config server (R.string.base_url + "DemoVendor.php"), not the real
// one: a small local server that answers the POST of form field PName with the '@'-separated
// settings kept for that package name in settings.txt beside this file (46 fields, see that file).
// Run from the project root:  java stubs/config-server/ConfigServer.java [port] [settings file]
// (defaults: 8086, stubs/config-server/settings.txt). Unknown package names get 404.
// Serves HTTPS with the self-signed localhost certificate in localhost.p12 beside this file
// (localhost-trust.p12 holds just that certificate, for the test JVM to trust); both are test
// credentials for this local stand-in only, with the fixed store password "changeit".
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConfigServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        Path settings = Paths.get(args.length > 1 ? args[1] : "stubs/config-server/settings.txt");
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance(new File("stubs/config-server/localhost.p12"), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/DemoVendor.php", exchange -> answer(exchange, settings));
        server.start();
        System.out.println("config server on port " + port + ", settings " + settings.toAbsolutePath());
    }

    static void answer(HttpExchange exchange, Path settings) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String packageName = null;
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals("PName")) {
                packageName = URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        String answer = null;
        // Read on every request, so edits to the file apply at once.
        for (String line : Files.readAllLines(settings, StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (!line.startsWith("#") && eq > 0 && line.substring(0, eq).trim().equals(packageName)) {
                answer = line.substring(eq + 1).trim();
            }
        }
        byte[] out = (answer == null ? "unknown package" : answer).getBytes(StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " PName=" + packageName + " -> " + (answer == null ? 404 : 200));
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
