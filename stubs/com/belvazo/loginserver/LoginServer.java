// Stand-in for the game's login verification server (not rebuilt): an HTTP server on this
// machine, at the address of the manifest's sq_verify_url, that accepts any non-empty token and
// answers the server list of servers.json beside this file.
package com.belvazo.loginserver;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class LoginServer {

    public static HttpServer start(String verifyUrl) throws Exception {
        URL url = new URL(verifyUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            String answer;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (new JSONObject(body).optString("access_token").isEmpty()) {
                    answer = new JSONObject().put("state", 0).put("msg", "token无效").toString();
                } else {
                    String servers = new String(Files.readAllBytes(Paths.get("stubs/com/belvazo/loginserver/servers.json")), StandardCharsets.UTF_8);
                    answer = new JSONObject().put("state", 1)
                            .put("data", new JSONObject().put("server_info", servers.trim())).toString();
                }
            } catch (Exception e) {
                answer = "{\"state\":0,\"msg\":\"bad request\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
