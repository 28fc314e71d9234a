// Stands in for the DRM licence server (with its auth endpoint) that TaskRunnable's DRM stream set-up names in "vtsd_json_or_url": it refuses every request.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Mounted by ContentServer under /drm/: /drm/auth (the token request) and /drm/license (the licence request). */
public final class DrmLicenseServer implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] body = "{\"error\": \"licence refused\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(403, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
