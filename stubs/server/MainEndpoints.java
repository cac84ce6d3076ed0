// Stand-in for the portal server's main-screen endpoints (business grid, to-do and warning
// counters, location sign-in), answered from and recorded in the
// server replacement's data.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class MainEndpoints {

    private MainEndpoints() {
    }

    static void register(final PortalServer s) {
        // The business items of the user's area: items without "areas" are offered everywhere.
        s.on("/mobile/business.do", form -> {
            String area = s.decrypt(form.get("areaId"));
            s.decrypt(form.get("userNo"));
            JsonArray reply = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("businesses")) {
                JsonObject item = e.getAsJsonObject();
                if (!item.has("areas") || item.getAsJsonArray("areas").toString().contains("\"" + area + "\"")) {
                    JsonObject out = item.deepCopy();
                    out.remove("areas");
                    reply.add(out);
                }
            }
            return reply.toString();
        });
        s.on("/mobile/todo.do", form -> countsOf(s, "todos", s.decrypt(form.get("oper_id"))));
        s.on("/mobile/warning.do", form -> countsOf(s, "warnings", s.decrypt(form.get("oper_id"))));
        // A sign-in counts only within the radius (metres) of one of the places in "signInPlaces".
        s.on("/mobile/signIn.do", form -> {
            double lat = Double.parseDouble(s.decrypt(form.get("weiDegree")));
            double lng = Double.parseDouble(s.decrypt(form.get("jinDegree")));
            JsonObject reply = new JsonObject();
            for (JsonElement e : s.data().getAsJsonArray("signInPlaces")) {
                JsonObject place = e.getAsJsonObject();
                if (metres(lat, lng, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble())
                        <= place.get("radius").getAsDouble()) {
                    JsonObject record = new JsonObject();
                    record.addProperty("userNo", s.decrypt(form.get("userNo")));
                    record.addProperty("latitude", lat);
                    record.addProperty("longitude", lng);
                    record.addProperty("address", s.decrypt(form.get("address")));
                    record.addProperty("place", place.get("name").getAsString());
                    s.data().getAsJsonArray("signIns").add(record);
                    s.save();
                    reply.addProperty("retCode", "0");
                    reply.addProperty("retMsg", place.get("name").getAsString());
                    return reply.toString();
                }
            }
            reply.addProperty("retCode", "1");
            reply.addProperty("retMsg", "不在签到范围内");
            return reply.toString();
        });
    }

    /** The counter rows of one operator: every row of the list whose "operId" is operId. */
    private static String countsOf(PortalServer s, String list, String operId) {
        JsonArray reply = new JsonArray();
        for (JsonElement e : s.data().getAsJsonArray(list)) {
            JsonObject row = e.getAsJsonObject();
            if (operId.equals(row.get("operId").getAsString())) {
                JsonObject out = row.deepCopy();
                out.remove("operId");
                reply.add(out);
            }
        }
        return reply.toString();
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
