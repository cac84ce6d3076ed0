// Stand-in for the pay SDK's part of the server: paid amounts per phone number ("sdkPay" in the data).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;

final class PayEndpoints {

    private PayEndpoints() {
    }

    static void register(PortalServer s) {
        s.on("/iportol/index.do", form -> {
            JsonObject reply = new JsonObject();
            JsonObject account = account(s, s.decrypt(form.get("phoneNum")));
            if (account == null) {
                reply.addProperty("retCode", "2");
            } else if ("queryMoney".equals(form.get("nextStep"))) {
                reply.addProperty("retCode", account.get("paid").getAsString());
            } else if ("insertMoney".equals(form.get("nextStep"))) {
                String money = s.decrypt(form.get("moneyCnt"));
                if (!account.get("pwd").getAsString().equals(s.decrypt(form.get("pwd")))) {
                    reply.addProperty("retCode", "1");
                } else if (money == null || !money.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(money).signum() <= 0) {
                    reply.addProperty("retCode", "3");
                } else {
                    account.addProperty("paid", new BigDecimal(account.get("paid").getAsString()).add(new BigDecimal(money)).toPlainString());
                    s.save();
                    reply.addProperty("retCode", "0");
                }
            } else {
                reply.addProperty("retCode", "4");
            }
            return reply.toString();
        });
    }

    private static JsonObject account(PortalServer s, String phone) {
        if (!s.data().has("sdkPay")) {
            return null;
        }
        for (JsonElement e : s.data().getAsJsonArray("sdkPay")) {
            if (e.getAsJsonObject().get("phoneNum").getAsString().equals(phone)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
