// Stand-in for the frames server at https://frames.example, which can't be had here. It serves the
// placeholder frame_<n>.png files of a folder under both paths that the app asks for, and answers
// 404 for any other file. serve.sh beside it starts it.
// Run: java FramesServer.java <PKCS12 key store> <password> <frames folder> [port, 443 if left out]

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FramesServer {
    private static final Pattern FRAME_PATH =
            Pattern.compile("/data/PhotoFrames/(Owner/PhotoFrames/)?SistersDayPhotoFrames/(frame_\\d+\\.png)");

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(args[0])) {
            keyStore.load(input, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        Path folder = Paths.get(args[2]);
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> {
            Matcher matcher = FRAME_PATH.matcher(exchange.getRequestURI().getPath());
            Path file = matcher.matches() ? folder.resolve(matcher.group(2)) : null;
            if (file == null || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream output = exchange.getResponseBody()) {
                    Files.copy(file, output);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Frames stand-in serving " + folder + " on https://127.0.0.1:" + port);
    }
}
