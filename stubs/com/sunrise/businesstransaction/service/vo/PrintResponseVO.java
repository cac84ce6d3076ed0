// Stand-in for the POS link's print reply: 10 51 00 01 <status>, status 0 = printed.
package com.sunrise.businesstransaction.service.vo;

public class PrintResponseVO {
    private final String success;

    /** hex: the reply as upper-case hex; an incomplete reply gives no status (null). */
    public PrintResponseVO(String hex) {
        if (hex.length() < 10) {
            success = null;
        } else if (!hex.startsWith("1051")) {
            success = "-1";
        } else {
            success = String.valueOf(Integer.parseInt(hex.substring(8, 10), 16));
        }
    }

    public String getSuccess() {
        return success;
    }
}
