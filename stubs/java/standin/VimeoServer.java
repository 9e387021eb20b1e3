/*
 * Stand-in for Vimeo's player config service, for runs and tests on this machine (the real one
 * can't be had here). It serves HTTPS on port 443 with the self-signed certificate for
 * player.vimeo.com that the build makes with keytool; jdk.net.hosts.file maps that name to this
 * machine. GET /video/<id>/config answers {"request":{"files":{"progressive":[{"url": ...}, ...]}}},
 * one entry for each rendition file in <data>/vimeo/<id>/, in name order, each url pointing at that
 * file on the player server's stand-in. An id it does not know gets 404.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VimeoServer {

    private static final Pattern CONFIG = Pattern.compile("/video/([^/]+)/config");

    public static HttpsServer start(File data, File keystore, char[] password)
            throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/video/", exchange -> {
            Matcher config = CONFIG.matcher(exchange.getRequestURI().getPath());
            File[] renditions = config.matches()
                    ? new File(data, "vimeo/" + config.group(1)).listFiles(File::isFile) : null;
            if (renditions == null || renditions.length == 0) {
                PlayerServer.send(exchange, 404, new byte[0]);
                return;
            }
            Arrays.sort(renditions);
            List<Map<String, String>> progressive = new ArrayList<>();
            for (File rendition : renditions) {
                progressive.add(Map.of("url", PlayerServer.base() + "/vimeo/" + config.group(1) + "/" + rendition.getName()));
            }
            String reply = new Gson().toJson(Map.of("request", Map.of("files", Map.of("progressive", progressive))));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            PlayerServer.send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }
}
