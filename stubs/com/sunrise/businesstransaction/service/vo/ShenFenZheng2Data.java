// Stand-in for the POS link's ID-card data: reads the 256-byte UCS-2LE text block; decodes no photo.
package com.sunrise.businesstransaction.service.vo;

import java.nio.charset.StandardCharsets;

public class ShenFenZheng2Data {
    private String shenfenzhengID = "";

    public static ShenFenZheng2Data convert(byte[] data, boolean withPhoto) {
        ShenFenZheng2Data d = new ShenFenZheng2Data();
        if (data != null && data.length >= 158) {
            d.shenfenzhengID = new String(data, 122, 36, StandardCharsets.UTF_16LE).trim();
        }
        return d;
    }

    public String getShenfenzhengID() {
        return shenfenzhengID;
    }
}
