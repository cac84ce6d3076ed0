// Stand-in for the portal server's app market side: an app's detail, its comments (listed and added
// with a rating), the download count, and the files (app APKs, the portal's own update) served
// with byte ranges from the folder named by "downloadFolder" in the data. Apps are the entries of
// "apps"; the detail adds the app's entry of "appDetails"; comments are kept in "comments".
// The APKs in stubs/server/files are made with aapt from a one-activity manifest:
// aapt package -M AndroidManifest.xml -I framework-res.apk -F name.apk
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MarketEndpoints {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private MarketEndpoints() {
    }

    static void register(PortalServer s) {
        s.on("/mobile/appDetail.do", form -> detail(s, s.decrypt(form.get("app_id"))).toString());
        s.on("/mobile/comments.do", form -> {
            String appId = s.decrypt(form.get("app_id"));
            int page = Integer.parseInt(s.decrypt(form.get("page")));
            int size = Integer.parseInt(s.decrypt(form.get("pageSize")));
            JsonArray all = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("comments")) {
                if (e.getAsJsonObject().get("appId").getAsString().equals(appId)) {
                    all.add(e);
                }
            }
            JsonArray reply = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
                reply.add(all.get(i));
            }
            return reply.toString();
        });
        s.on("/mobile/addComment.do", form -> {
            String appId = s.decrypt(form.get("app_id"));
            String text = s.decrypt(form.get("describe"));
            JsonObject reply = new JsonObject();
            if (app(s, appId) == null || text == null || text.trim().isEmpty()) {
                reply.addProperty("retCode", "1");
                reply.addProperty("retMsg", app(s, appId) == null ? "应用不存在" : "评论内容为空");
                return reply.toString();
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("appId", appId);
            comment.addProperty("name", s.decrypt(form.get("name")));
            comment.addProperty("phone", s.decrypt(form.get("phone")));
            comment.addProperty("describe", text);
            comment.addProperty("rating", s.decrypt(form.get("rating")));
            comment.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            s.data().getAsJsonArray("comments").add(comment);
            s.save();
            reply.addProperty("retCode", "0");
            return reply.toString();
        });
        s.on("/mobile/downloadNum.do", form -> {
            JsonObject app = app(s, s.decrypt(form.get("app_id")));
            JsonObject reply = new JsonObject();
            if (app == null) {
                reply.addProperty("retCode", "1");
                reply.addProperty("retMsg", "应用不存在");
                return reply.toString();
            }
            app.addProperty("downloadNum", String.valueOf(Integer.parseInt(app.get("downloadNum").getAsString()) + 1));
            s.save();
            reply.addProperty("retCode", "0");
            return reply.toString();
        });
        s.onRaw("/download/", ex -> sendFile(s, ex));
    }

    private static JsonObject app(PortalServer s, String appId) {
        for (JsonElement e : s.data().getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("appId").getAsString().equals(appId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The app's list entry and its detail entry in one object, server paths as full URLs. */
    private static JsonObject detail(PortalServer s, String appId) {
        JsonObject app = app(s, appId);
        if (app == null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("retCode", "1");
            reply.addProperty("retMsg", "应用不存在");
            return reply;
        }
        JsonObject reply = app.deepCopy();
        JsonObject more = s.data().getAsJsonObject("appDetails").getAsJsonObject(appId);
        if (more != null) {
            for (Map.Entry<String, JsonElement> e : more.entrySet()) {
                reply.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        reply.addProperty("appUrl", s.url(reply.get("appUrl").getAsString()));
        reply.addProperty("appImgUrl", s.url(reply.get("appImgUrl").getAsString()));
        if (reply.has("picList")) {
            JsonArray pics = new JsonArray();
            for (JsonElement e : reply.getAsJsonArray("picList")) {
                pics.add(s.url(e.getAsString()));
            }
            reply.add("picList", pics);
        }
        return reply;
    }

    /** GET /download/name: the file of the data folder, or from the byte a Range header asks for. */
    private static void sendFile(PortalServer s, HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/download/".length());
        File folder;
        synchronized (s) {
            folder = new File(s.data().get("downloadFolder").getAsString());
        }
        File file = new File(folder, name);
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(code, to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[4096];
            for (long left = to - from + 1; left > 0;) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }
}
