// Stand-in for the portal server's login side: password and password-less login against the users
// of the data file, the app list by role and the session endpoint (also the heartbeat). Replies
// carry the fields LoginingActivity and HeartbeatService read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class LoginEndpoints {

    private LoginEndpoints() {
    }

    static void register(PortalServer s) {
        s.on("/mobile/login.do", form -> {
            String userNo = s.decrypt(form.get("userNo"));
            String password = s.decrypt(form.get("userPwd"));
            JsonObject user = find(s, "userNo", userNo);
            if (user == null || !user.get("password").getAsString().equals(password)) {
                return refusal("用户名或密码错误");
            }
            return welcome(s, user, form);
        });
        s.on("/mobile/noPwdLogin.do", form -> {
            JsonObject user = find(s, "amsAccount", s.decrypt(form.get("ams_account")));
            return user == null ? refusal("免密账号不存在") : welcome(s, user, form);
        });
        s.on("/mobile/appMarket.do", form -> {
            // The user's role ids, comma-separated: an app offered to any of them is listed.
            List<String> roleIds = Arrays.asList(s.decrypt(form.get("roleId")).split(","));
            JsonArray reply = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("apps")) {
                if (e.getAsJsonObject().getAsJsonArray("roleIds").asList().stream().anyMatch(r -> roleIds.contains(r.getAsString()))) {
                    JsonObject app = e.getAsJsonObject().deepCopy();
                    app.addProperty("appUrl", s.url(app.get("appUrl").getAsString()));
                    app.addProperty("appImgUrl", s.url(app.get("appImgUrl").getAsString()));
                    reply.add(app);
                }
            }
            return reply.toString();
        });
        s.on("/mobile/addSession.do", form -> {
            JsonObject session = s.data().getAsJsonObject("sessions").getAsJsonObject(s.decrypt(form.get("sessionId")));
            JsonObject reply = new JsonObject();
            if (session == null) {
                reply.addProperty("retCode", "1");
                reply.addProperty("retMsg", "会话已失效，请重新登录");
                return reply.toString();
            }
            session.addProperty("lastSeen", System.currentTimeMillis());
            String appId = s.decrypt(form.get("app_id"));
            if (appId != null) {
                JsonObject opened = new JsonObject();
                opened.addProperty("tokenId", s.decrypt(form.get("tokenId")));
                opened.addProperty("appId", appId);
                opened.addProperty("funcId", s.decrypt(form.get("func_id")));
                opened.addProperty("appType", s.decrypt(form.get("app_type")));
                if (!session.has("opened")) {
                    session.add("opened", new JsonArray());
                }
                session.getAsJsonArray("opened").add(opened);
            }
            s.save();
            reply.addProperty("retCode", "0");
            reply.addProperty("retMsg", "成功");
            return reply.toString();
        });
    }

    private static JsonObject find(PortalServer s, String field, String value) {
        for (JsonElement e : s.data().getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (value != null && user.has(field) && user.get(field).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    /** A refused login: the caller reads every userInfo field, so all are there, empty. */
    private static String refusal(String message) {
        JsonObject info = new JsonObject();
        info.addProperty("retCode", "1");
        info.addProperty("retMsg", message);
        for (String field : new String[] {"stafferid", "operatorName", "servNumber", "sessionId", "region", "orgName"}) {
            info.addProperty(field, "");
        }
        info.add("roleList", new JsonArray());
        return wrap(info, null);
    }

    /** A granted login: opens a session for the user and records where and on what device. */
    private static String welcome(PortalServer s, JsonObject user, Map<String, String> form) throws Exception {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.addProperty("userNo", user.get("userNo").getAsString());
        session.addProperty("imei", s.decrypt(form.get("imei")));
        session.addProperty("latitude", s.decrypt(form.get("latitude")));
        session.addProperty("longitude", s.decrypt(form.get("longitude")));
        session.addProperty("location", s.decrypt(form.get("location")));
        session.addProperty("lastSeen", System.currentTimeMillis());
        s.data().getAsJsonObject("sessions").add(sessionId, session);
        s.save();

        JsonObject info = new JsonObject();
        info.addProperty("retCode", "0");
        info.addProperty("retMsg", "登录成功");
        info.addProperty("stafferid", user.get("stafferid").getAsString());
        info.addProperty("operatorName", user.get("operatorName").getAsString());
        info.addProperty("servNumber", user.get("servNumber").getAsString());
        info.addProperty("sessionId", sessionId);
        info.addProperty("region", user.get("region").getAsString());
        info.addProperty("orgName", user.get("orgName").getAsString());
        info.add("roleList", user.getAsJsonArray("roleList"));
        return wrap(info, user);
    }

    private static String wrap(JsonObject info, JsonObject user) {
        JsonObject entry = new JsonObject();
        entry.add("userInfo", info);
        if (user != null) {
            entry.addProperty("downNum", user.get("downNum").getAsString());
            entry.add("lifeList", user.getAsJsonArray("lifeList"));
            entry.add("jobList", user.getAsJsonArray("jobList"));
        }
        JsonArray reply = new JsonArray();
        reply.add(entry);
        return reply.toString();
    }
}
