/*
 * Stand-in for the app's server, which can't be had here. An HTTP server on 127.0.0.1 (a free
 * port) that serves the files of one folder by name, for GET and POST alike (dictionary zips,
 * the learning database's "version" and "word_groups.db"), answers 404 for a file that is not
 * there, and keeps each POST to "register" (devregid=...&account=..., as sent) as a line of
 * the folder's "register" file. Point the app's URL setting at url().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class AppServer {
    private final File folder;
    private final HttpServer http;

    public AppServer(File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::answer);
        http.start();
    }

    /** The address the app's URL setting takes: files are asked for as url() + name. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        byte[] body = exchange.getRequestBody().readAllBytes();
        File file = new File(folder, name);
        if (name.equals("register") && exchange.getRequestMethod().equals("POST")) {
            Files.write(file.toPath(), (new String(body, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            exchange.sendResponseHeaders(200, -1);
        } else if (file.isFile()) {
            byte[] data = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
