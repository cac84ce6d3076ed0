// Stand-in for the POS link's card-swipe reply: 10 61 <len> <serial as ASCII>.
package com.sunrise.businesstransaction.service.vo;

public class ShuaKaResponseVO {
    private final String seq;

    public ShuaKaResponseVO(String hex) {
        StringBuilder sb = new StringBuilder();
        if (hex.startsWith("1061")) {
            for (int i = 8; i + 2 <= hex.length(); i += 2) {
                sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
            }
        }
        seq = sb.toString().trim();
    }

    public String getSeq() {
        return seq;
    }
}
