// Stand-in for the portal server's work-log side: the entries of "workLogs" (one per piece of work,
// by plan day yyyyMMdd and operator) queried by month or by day, added, modified and deleted.
// Replies carry the fields AchievementDailyLogFragment and the DailyWork screens read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

final class WorkLogEndpoints {

    private WorkLogEndpoints() {
    }

    static void register(PortalServer s) {
        s.on("/mobile/queryWork.do", form -> {
            String type = s.decrypt(form.get("qryType"));
            String oper = s.decrypt(form.get("operid"));
            String time = s.decrypt(form.get("qryTime"));
            // qryType 1: the month yyyyMM, plan day and state of each entry; 2: the day yyyyMMdd, whole entries.
            int length = "1".equals(type) ? 6 : "2".equals(type) ? 8 : -1;
            if (length < 0 || time == null || time.length() != length) {
                return refusal("查询条件有误");
            }
            JsonArray reply = new JsonArray();
            for (JsonElement e : logs(s)) {
                JsonObject log = e.getAsJsonObject();
                if (log.get("oper").getAsString().equals(oper) && log.get("plan_time").getAsString().startsWith(time)) {
                    JsonObject entry = log.deepCopy();
                    entry.remove("oper");
                    if (length == 6) {
                        entry = new JsonObject();
                        entry.add("plan_time", log.get("plan_time"));
                        entry.add("state", log.get("state"));
                    }
                    reply.add(entry);
                }
            }
            return reply.toString();
        });
        s.on("/mobile/addWork.do", form -> {
            String day = s.decrypt(form.get("plan_time"));
            String content = s.decrypt(form.get("work_content"));
            String oper = s.decrypt(form.get("create_oper"));
            if (!isDay(day)) {
                return refusal("计划日期有误");
            }
            if (content == null || content.trim().isEmpty()) {
                return refusal("工作内容不能为空");
            }
            if (!isOperator(s, oper)) {
                return refusal("操作员不存在");
            }
            int last = 0;
            for (JsonElement e : logs(s)) {
                last = Math.max(last, Integer.parseInt(e.getAsJsonObject().get("work_id").getAsString().substring(1)));
            }
            JsonObject log = new JsonObject();
            log.addProperty("work_id", "W" + (last + 1));
            log.addProperty("work_type", "日常工作");
            log.addProperty("village_id", "");
            log.addProperty("plan_time", day);
            log.addProperty("work_content", content);
            log.addProperty("state", "0");
            log.addProperty("oper", oper);
            logs(s).add(log);
            return saved(s);
        });
        s.on("/mobile/modifyWork.do", form -> {
            JsonObject log = find(s, s.decrypt(form.get("work_id")));
            String content = s.decrypt(form.get("work_content"));
            if (log == null) {
                return refusal("工作日志不存在");
            }
            if (!log.get("oper").getAsString().equals(s.decrypt(form.get("create_oper")))) {
                return refusal("只能修改自己的工作日志");
            }
            if (content == null || content.trim().isEmpty()) {
                return refusal("工作内容不能为空");
            }
            log.addProperty("work_content", content);
            return saved(s);
        });
        s.on("/mobile/deleteWork.do", form -> {
            JsonObject log = find(s, s.decrypt(form.get("work_id")));
            if (log == null) {
                return refusal("工作日志不存在");
            }
            logs(s).remove(log);
            return saved(s);
        });
    }

    private static JsonArray logs(PortalServer s) {
        return s.data().getAsJsonArray("workLogs");
    }

    private static JsonObject find(PortalServer s, String workId) {
        for (JsonElement e : logs(s)) {
            if (e.getAsJsonObject().get("work_id").getAsString().equals(workId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isOperator(PortalServer s, String oper) {
        for (JsonElement e : s.data().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("servNumber").getAsString().equals(oper)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDay(String day) {
        if (day == null || !day.matches("\\d{8}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            format.parse(day);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private static String saved(PortalServer s) throws Exception {
        s.save();
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", "0");
        return reply.toString();
    }

    private static String refusal(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", "1");
        reply.addProperty("retMsg", message);
        return reply.toString();
    }
}
