// Part of the server replacement (see PortalServer): the base library's phone-number query by
// session id (IportolRequestUtil, pointed here by the system property iportol.queryPhoneUrl).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nl.encryptutil.IportalEncryptUtil;

class BaseEndpoints {

    static void register(PortalServer s) {
        s.on("/iportol/login.do", form -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("retCode", "-1");
            if ("queryPhone".equals(form.get("nextStep"))) {
                String id = form.get("sessionId");
                String plain = IportalEncryptUtil.decrypt(id);
                JsonElement session = s.data().getAsJsonObject("sessions").get(plain != null ? plain : id);
                for (JsonElement user : s.data().getAsJsonArray("users")) {
                    if (session != null && user.getAsJsonObject().get("userNo").equals(session.getAsJsonObject().get("userNo"))) {
                        reply.addProperty("retCode", user.getAsJsonObject().get("servNumber").getAsString());
                    }
                }
            }
            return reply.toString();
        });
    }
}
