// Stand-in for the portal server's web-container endpoints (part of the server replacement, see
// PortalServer): file uploads, call recordings, logout, clock-in/out and position reports. Each
// stores what it receives under its own keys of the data file: webUploads, webRecordings,
// webLogouts, webSigns, webPositions, webFaces.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;

public final class WebEndpoints {

    private WebEndpoints() {
    }

    public static void register(final PortalServer s) {
        s.on("/servlet/ChooseTelEnterServlet", form -> upload(s, "webUploads", form));
        s.on("/servlet/recordingServlet", form -> upload(s, "webRecordings", form));
        s.on("/logOut.do", form -> logout(s, form));
        s.on("/servlet/digitalMapServlet", form -> sign(s, form));
        s.on("/servlet/UploadLocationServlet", form -> position(s, form));
        s.on("/servlet/faceCompareServlet", form -> face(s, form));
    }

    private static JsonArray list(PortalServer s, String key) {
        if (!s.data().has(key)) {
            s.data().add(key, new JsonArray());
        }
        return s.data().getAsJsonArray(key);
    }

    private static String reply(String retCode, String retMsg) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", retCode);
        o.addProperty("retMsg", retMsg);
        return o.toString();
    }

    /** Multipart "File" parts: each stored by name and size with the query fields sent along. */
    private static String upload(PortalServer s, String key, Map<String, String> form) throws Exception {
        JsonArray files = new JsonArray();
        for (int k = 0; form.containsKey("File[" + k + "]"); k++) {
            JsonObject file = new JsonObject();
            file.addProperty("name", form.get("File[" + k + "]"));
            file.addProperty("size", Base64.getDecoder().decode(form.get("File[" + k + "].bytes")).length);
            files.add(file);
        }
        if (files.size() == 0) {
            return reply("-1", "没有收到文件");
        }
        JsonObject entry = new JsonObject();
        entry.add("files", files);
        for (String field : new String[] {"fileSavePath", "uploadParams", "formId"}) {
            if (form.containsKey(field)) {
                entry.addProperty(field, form.get(field));
            }
        }
        entry.addProperty("time", System.currentTimeMillis());
        list(s, key).add(entry);
        s.save();
        JsonObject o = new JsonObject();
        o.addProperty("retCode", "0");
        o.addProperty("retMsg", "上传成功");
        o.addProperty("count", files.size());
        return o.toString();
    }

    private static String logout(PortalServer s, Map<String, String> form) throws Exception {
        String phone = form.get("phoneNumber");
        if (phone == null || phone.isEmpty()) {
            return reply("-1", "用户未登录");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("phoneNumber", phone);
        entry.addProperty("region", form.get("region"));
        entry.addProperty("imei", form.get("imei"));
        entry.addProperty("time", System.currentTimeMillis());
        list(s, "webLogouts").add(entry);
        s.save();
        return reply("0", "注销成功");
    }

    private static JsonObject openSign(PortalServer s, String seq) {
        for (JsonElement e : list(s, "webSigns")) {
            JsonObject sign = e.getAsJsonObject();
            if (sign.get("seq").getAsString().equals(seq) && !sign.has("out")) {
                return sign;
            }
        }
        return null;
    }

    private static JsonObject point(Map<String, String> form) {
        JsonObject p = new JsonObject();
        p.addProperty("x", Double.parseDouble(form.get("x")));
        p.addProperty("y", Double.parseDouble(form.get("y")));
        p.addProperty("time", System.currentTimeMillis());
        return p;
    }

    /** type 0 clocks in (new sequence), 2 clocks out the open sequence, others add a visit to it. */
    private static String sign(PortalServer s, Map<String, String> form) throws Exception {
        String type = form.get("type");
        if ("0".equals(type)) {
            String staff = form.get("staffid");
            if (staff == null || staff.isEmpty()) {
                return reply("-1", "缺少员工编号");
            }
            JsonObject sign = new JsonObject();
            String seq = UUID.randomUUID().toString();
            sign.addProperty("seq", seq);
            for (String field : new String[] {"staffid", "region", "phone", "name"}) {
                sign.addProperty(field, form.get(field));
            }
            sign.add("in", point(form));
            sign.add("visits", new JsonArray());
            list(s, "webSigns").add(sign);
            s.save();
            JsonObject o = new JsonObject();
            o.addProperty("retCode", "0");
            o.addProperty("seq", seq);
            return o.toString();
        }
        JsonObject sign = openSign(s, form.get("seq"));
        if (sign == null) {
            return reply("-1", "打卡流水不存在或已下班");
        }
        if ("2".equals(type)) {
            sign.add("out", point(form));
        } else {
            sign.getAsJsonArray("visits").add(point(form));
        }
        s.save();
        return reply("0", "打卡成功");
    }

    /** A position report: after clock-in with its sequence, or from background positioning with the operator. */
    private static String position(PortalServer s, Map<String, String> form) throws Exception {
        JsonObject p = point(form);
        if (form.containsKey("seq")) {
            JsonObject sign = openSign(s, form.get("seq"));
            if (sign == null) {
                return reply("-1", "打卡流水不存在或已下班");
            }
            p.addProperty("seq", form.get("seq"));
        } else if (form.get("operatorId") == null || form.get("operatorId").isEmpty()) {
            return reply("-1", "缺少操作员");
        } else {
            for (String field : new String[] {"regionId", "operatorId", "operatorName", "operatorPhone", "systemId", "address"}) {
                p.addProperty(field, form.get(field));
            }
        }
        list(s, "webPositions").add(p);
        s.save();
        return reply("0", "位置已上报");
    }

    /** Face photo of a staff member: accepted (retCode 1) for a staff number listed in webFaceStaff. */
    private static String face(PortalServer s, Map<String, String> form) throws Exception {
        String staff = form.get("msidn");
        String image = form.get("fimage");
        boolean known = false;
        for (JsonElement e : list(s, "webFaceStaff")) {
            known |= e.getAsString().equals(staff);
        }
        if (!known || image == null || image.isEmpty()) {
            return reply("0", "人脸比对未通过");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("msidn", staff);
        entry.addProperty("size", Base64.getMimeDecoder().decode(image).length);
        list(s, "webFaces").add(entry);
        s.save();
        return reply("1", "人脸比对通过");
    }
}
