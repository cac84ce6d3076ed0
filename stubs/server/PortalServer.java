// Stand-in for the portal's server, which can't be had: a loopback HTTP server that keeps its data
// (versions, users, apps, ...) in one plain JSON data file and answers each endpoint the app calls
// from that data. Form values that the app encrypts are decrypted with the key and IV given.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PortalServer {

    /** One endpoint: the request's form fields in, the reply body out. */
    public interface Endpoint {
        String handle(Map<String, String> form) throws Exception;
    }

    private final File dataFile;
    private final String key;
    private final String iv;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final Map<String, HttpHandler> rawHandlers = new HashMap<String, HttpHandler>();
    private JsonObject data;
    private HttpServer http;

    public PortalServer(File dataFile, String key, String iv) throws IOException {
        this.dataFile = dataFile;
        this.key = key;
        this.iv = iv;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        on("/mobile/version.do", this::newestVersion);
        LoginEndpoints.register(this);
        PayEndpoints.register(this);
        FaceEndpoints.register(this);
        MarketEndpoints.register(this);
        BaseEndpoints.register(this);
        MainEndpoints.register(this);
        WorkLogEndpoints.register(this);
        WebEndpoints.register(this);
        ListEndpoints.register(this); // after MainEndpoints: it hands the counters' requests of todo.do on to them
    }

    /** Registers an endpoint under the end of its path (the part after the app name). */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The endpoint registered under the path so far, or null. */
    public Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    /** Registers a handler that writes the whole reply itself (files), for all paths under the prefix. */
    public void onRaw(String prefix, HttpHandler handler) {
        rawHandlers.put(prefix, handler);
    }

    /** A path on this server ("/...") as a full URL; other values as they are. */
    public String url(String path) {
        return path != null && path.startsWith("/") ? baseUrl() + path : path;
    }

    /** Binds to a free loopback port and returns it. */
    public int start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        for (Map.Entry<String, HttpHandler> e : rawHandlers.entrySet()) {
            http.createContext(e.getKey(), e.getValue());
        }
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized JsonObject data() {
        return data;
    }

    /** Writes the data back to its file. */
    public synchronized void save() throws IOException {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Files.write(dataFile.toPath(), gson.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Endpoint endpoint = null;
        for (Map.Entry<String, Endpoint> e : endpoints.entrySet()) {
            if (path.endsWith(e.getKey())) {
                endpoint = e.getValue();
            }
        }
        int code = 200;
        String body;
        try {
            if (endpoint == null) {
                code = 404;
                body = "not found";
            } else {
                synchronized (this) {
                    body = endpoint.handle(form(ex));
                }
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String text = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(type.substring(type.indexOf("boundary=") + 9), buf.toByteArray(), form);
        } else {
            text = text + "&" + buf.toString("UTF-8");
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /**
     * Multipart form: each part's value (a file's bytes as ISO-8859-1 text) and, for a file part,
     * "name.filename"; the k-th file part of a name also as name[k] = its file name and
     * name[k].bytes = its content in Base64, so that parts sharing a name are all kept.
     */
    private static void multipart(String boundary, byte[] body, Map<String, String> form) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            form.put(name.group(1), content);
            if (file.find()) {
                form.put(name.group(1) + ".filename", new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                int k = 0;
                while (form.containsKey(name.group(1) + "[" + k + "]")) {
                    k++;
                }
                form.put(name.group(1) + "[" + k + "]", file.group(1));
                form.put(name.group(1) + "[" + k + "].bytes", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
    }

    /** Decrypts a form value that the app sent 3DES-encrypted (Base64, '+' sent as %2B). */
    public String decrypt(String value) throws Exception {
        if (value == null) {
            return null;
        }
        value = value.replace("%2B", "+").replace("%26", "&");
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }

    /** Version check: the newest entry of "versions", its download root pointing at this server when left empty. */
    private String newestVersion(Map<String, String> form) throws Exception {
        decrypt(form.get("versioncode"));
        JsonObject newest = null;
        for (JsonElement e : data.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
                newest = v;
            }
        }
        JsonArray reply = new JsonArray();
        if (newest != null) {
            newest = newest.deepCopy();
            if (newest.get("downloadRootPath").getAsString().isEmpty()) {
                newest.addProperty("downloadRootPath", baseUrl());
            }
            reply.add(newest);
        }
        return reply.toString();
    }
}
