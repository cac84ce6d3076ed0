// Stand-in for the portal server's list endpoints: the user's messages and the area's notices with
// their read flags (set-read changes the data), the version history (from "versions"), the
// knowledge-base page, and the filtered, sorted, paged to-do list of the to-do filter screen.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ListEndpoints {

    private ListEndpoints() {
    }

    static void register(final PortalServer s) {
        // Messages of the user (userNo is the staff id); is_send "1" marks a read one.
        s.on("/mobile/messages.do", form -> {
            String userNo = s.decrypt(form.get("userNo"));
            JsonArray reply = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("userNo").getAsString().equals(userNo)) {
                    reply.add(row(m, m.get("read").getAsBoolean()));
                }
            }
            return reply.toString();
        });
        // Notices of the user's area (notices without "areas" go to every area); read per user.
        s.on("/mobile/announcements.do", form -> {
            String userNo = s.decrypt(form.get("userNo"));
            String area = s.decrypt(form.get("areaId"));
            JsonArray reply = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("announcements")) {
                JsonObject n = e.getAsJsonObject();
                if (!n.has("areas") || n.getAsJsonArray("areas").toString().contains("\"" + area + "\"")) {
                    reply.add(row(n, n.getAsJsonArray("readBy").toString().contains("\"" + userNo + "\"")));
                }
            }
            return reply.toString();
        });
        s.on("/mobile/setRead.do", form -> {
            String userNo = s.decrypt(form.get("userNo"));
            String id = s.decrypt(form.get("noticeId"));
            JsonObject reply = new JsonObject();
            reply.addProperty("retCode", "1");
            for (JsonElement e : s.data().getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("infoId").getAsString().equals(id) && m.get("userNo").getAsString().equals(userNo)) {
                    m.addProperty("read", true);
                    reply.addProperty("retCode", "0");
                }
            }
            for (JsonElement e : s.data().getAsJsonArray("announcements")) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("infoId").getAsString().equals(id) && !n.getAsJsonArray("readBy").toString().contains("\"" + userNo + "\"")) {
                    n.getAsJsonArray("readBy").add(userNo);
                    reply.addProperty("retCode", "0");
                }
            }
            s.save();
            return reply.toString();
        });
        // The released versions, newest first.
        s.on("/mobile/versionHistory.do", form -> {
            List<JsonObject> versions = new ArrayList<JsonObject>();
            for (JsonElement e : s.data().getAsJsonArray("versions")) {
                versions.add(e.getAsJsonObject());
            }
            versions.sort(Comparator.comparingInt((JsonObject v) -> v.get("versionCode").getAsInt()).reversed());
            JsonArray reply = new JsonArray();
            for (JsonObject v : versions) {
                JsonObject out = new JsonObject();
                out.addProperty("title", "版本 " + v.get("versionName").getAsString());
                out.addProperty("content", v.get("versionDesc").getAsString());
                out.addProperty("updateTime", v.get("versionDate").getAsString());
                out.addProperty("size", v.get("versionSize").getAsString());
                reply.add(out);
            }
            return reply.toString();
        });
        // The to-do filter screen posts its query to the counters' path; the counters stay as they were.
        final PortalServer.Endpoint counts = s.endpoint("/mobile/todo.do");
        s.on("/mobile/todo.do", form -> form.containsKey("curpage") || counts == null ? todoPage(s, form) : counts.handle(form));
        // The knowledge base: an HTML page of the articles in "knowledge".
        s.onRaw("/iportol/mobile/knowledge.do", ex -> {
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>知识库</title></head><body>");
            synchronized (s) {
                for (JsonElement e : s.data().getAsJsonArray("knowledge")) {
                    JsonObject a = e.getAsJsonObject();
                    page.append("<h3>").append(a.get("title").getAsString()).append("</h3><p>")
                            .append(a.get("content").getAsString()).append("</p>");
                }
            }
            byte[] out = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
    }

    private static JsonObject row(JsonObject item, boolean read) {
        JsonObject out = new JsonObject();
        out.addProperty("info_id", item.get("infoId").getAsString());
        out.addProperty("app_name", item.get("title").getAsString());
        out.addProperty("info_content", item.get("content").getAsString());
        out.addProperty("push_time", item.get("pushTime").getAsString());
        out.addProperty("create_oper", item.get("sender").getAsString());
        out.addProperty("is_send", read ? "1" : "0");
        return out;
    }

    /**
     * One page of the user's to-dos of a type, kept by state (1 done, 2 open), level (1 high, 2 middle,
     * 3 low; a to-do's own level is 3 high, 2 middle, 1 low), creation day (yyyyMMdd, both ends
     * included), keyword (title or content) and customer number, sorted by level or creation time;
     * the level counts are those of all kept to-dos.
     */
    private static String todoPage(PortalServer s, Map<String, String> form) throws Exception {
        String userNo = s.decrypt(form.get("userNo"));
        String type = s.decrypt(form.get("type"));
        int state = Integer.parseInt(s.decrypt(form.get("doState")));
        int level = Integer.parseInt(s.decrypt(form.get("level")));
        String start = s.decrypt(form.get("startTime"));
        String end = s.decrypt(form.get("endTime"));
        String keyword = s.decrypt(form.get("keyWord"));
        String phone = s.decrypt(form.get("phoneNum"));
        List<JsonObject> kept = new ArrayList<JsonObject>();
        int[] byLevel = new int[4];
        for (JsonElement e : s.data().getAsJsonArray("todoItems")) {
            JsonObject t = e.getAsJsonObject();
            String day = t.get("time").getAsString().substring(0, 10).replace("-", "");
            int itemLevel = t.get("level").getAsInt();
            if (t.get("userNo").getAsString().equals(userNo) && t.get("type").getAsString().equals(type)
                    && (state == 0 || (state == 1) == (t.get("status").getAsInt() == 1))
                    && (level == 0 || itemLevel == 4 - level)
                    && (start == null || day.compareTo(start) >= 0) && (end == null || day.compareTo(end) <= 0)
                    && (keyword == null || t.get("title").getAsString().contains(keyword) || t.get("content").getAsString().contains(keyword))
                    && (phone == null || t.get("cusPhonenum").getAsString().contains(phone))) {
                kept.add(t);
                byLevel[itemLevel]++;
            }
        }
        boolean byTime = "CREATE_DATE".equals(s.decrypt(form.get("orderOrder")));
        Comparator<JsonObject> order = byTime ? Comparator.comparing((JsonObject t) -> t.get("time").getAsString())
                : Comparator.comparingInt((JsonObject t) -> t.get("level").getAsInt());
        if ("1".equals(s.decrypt(form.get(byTime ? "orderByTime" : "orderLevel")))) {
            order = order.reversed();
        }
        kept.sort(order);
        int size = Integer.parseInt(s.decrypt(form.get("pageNum")));
        int from = (Integer.parseInt(s.decrypt(form.get("curpage"))) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(kept.size(), from + size); i++) {
            JsonObject out = kept.get(i).deepCopy();
            out.remove("userNo");
            out.remove("type");
            out.addProperty("appImgUrl", s.url(out.get("appImgUrl").getAsString()));
            list.add(out);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("highLevelCnt", byLevel[3]);
        reply.addProperty("midLevelCnt", byLevel[2]);
        reply.addProperty("lowLevelCnt", byLevel[1]);
        reply.add("dataList", list);
        JsonArray wrapped = new JsonArray();
        wrapped.add(reply);
        return wrapped.toString();
    }
}
