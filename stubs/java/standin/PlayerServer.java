/*
 * Stand-in for the player server, for runs and tests on this machine (the real one can't be had
 * here). It listens where Constant.PLAYER_URL points and answers PLAYER_URL + id with the schedule
 * stored for that player id in <data>/players/<id>.json, or with an object holding "response" for a
 * player it does not know. Every other path is a file of <data> (the media that the schedules point
 * at), sent with its Content-Length, or 404.
 */
package standin;

import com.lanrerix.icecream.utils.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PlayerServer {

    private static final URI PLAYER = URI.create(Constant.PLAYER_URL);

    /** The address at which the server's files are found, such as http://localhost:8765. */
    public static String base() {
        return PLAYER.getScheme() + "://" + PLAYER.getAuthority();
    }

    public static HttpServer start(File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(PLAYER.getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(PLAYER.getPath())) {
                File schedule = new File(data, "players/" + path.substring(PLAYER.getPath().length()) + ".json");
                send(exchange, 200, schedule.isFile() ? Files.readAllBytes(schedule.toPath())
                        : "{\"response\":\"No content for this player\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(data, path);
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        });
        server.start();
        return server;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
