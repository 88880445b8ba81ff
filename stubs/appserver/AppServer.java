/*
 * Stand-in for the app's server (json-register-user.php, called by AdsHelper.registerDevice).
 * It runs on 127.0.0.1 with the JDK's HttpServer, records each device registration and answers
 * with the settings it holds for the application code, read from a JSON file keyed by
 * application code (data/settings.json beside this file by default). It also serves the files
 * in that file's folder, such as the app grid's icons; a relative imgpath in the settings is
 * answered as this server's address.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {

    public static final String REGISTER_PATH = "/previous/admin/json-register-user.php";
    public static final String DEFAULT_SETTINGS = "stubs/appserver/data/settings.json";

    /** Each registration: accountCode, applicationCode, deviceId (and fcmRegId). */
    public final List<Map<String, String>> registrations = new ArrayList<>();

    private final File settingsFile;
    private HttpServer server;

    public AppServer(File settingsFile) {
        this.settingsFile = settingsFile.getAbsoluteFile();
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(REGISTER_PATH, this::register);
        server.createContext("/", this::serveFile);
        server.start();
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String address() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void register(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        synchronized (registrations) {
            registrations.add(form);
        }
        System.out.println("registered: account " + form.get("accountCode") + ", application "
                + form.get("applicationCode") + ", device " + form.get("deviceId"));
        try {
            send(ex, 200, "application/json", reply(form.get("applicationCode")).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(ex, 500, "text/plain", ("bad settings file: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The settings held for the code with success true, or success false and empty lists. */
    private JSONObject reply(String applicationCode) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(settingsFile.toPath()), StandardCharsets.UTF_8);
        JSONObject settings = new JSONObject(text).optJSONObject(String.valueOf(applicationCode));
        if (settings == null)
            return new JSONObject().put("success", false)
                    .put("applist", new JSONArray()).put("specialapplist", new JSONArray());
        settings.put("success", true);
        for (String list : new String[]{"applist", "specialapplist"}) {
            JSONArray apps = settings.optJSONArray(list);
            for (int i = 0; apps != null && i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                String img = app.optString("imgpath");
                if (!img.isEmpty() && !img.contains("://"))
                    app.put("imgpath", address() + img);
            }
        }
        return settings;
    }

    private void serveFile(HttpExchange ex) throws IOException {
        File dir = settingsFile.getParentFile();
        File file = new File(dir, ex.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(dir.getCanonicalPath())) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Arguments: [port, default 8080; 0 = any free port] [settings file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File settings = new File(args.length > 1 ? args[1] : DEFAULT_SETTINGS);
        AppServer appServer = new AppServer(settings);
        appServer.start(port);
        System.out.println("App server at " + appServer.address() + REGISTER_PATH.substring(1)
                + " with settings from " + settings);
    }
}
