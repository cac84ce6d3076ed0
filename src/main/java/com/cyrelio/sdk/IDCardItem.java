package com.cyrelio.sdk;

import cn.com.selnorio.idcr.PersonInfo;
import com.cyrelio.sdk.utils.CardCode;

import java.util.Arrays;

/**
 * Result of a read: retCode 0 with the card's fields, or an error code (see CardCode). A card
 * body is the reader's reply after the header: status at [2], the 256-byte text block at 7 and
 * the 1024-byte encoded photo after it.
 */
public class IDCardItem {
    public int retCode;
    public String partyName;
    public String gender;
    public String nation;
    public String bornDay;
    public String certAddress;
    public String certNumber;
    public String certOrg;
    public String effDate;
    public String expDate;
    public byte[] photo;

    public IDCardItem(int code) {
        retCode = code < 0 ? code & 0xFF : code;
    }

    public IDCardItem(byte[] body) {
        int status = body[2] & 0xFF;
        if (status != 0x90 || body.length < 7 + 256) {
            retCode = status == 0x90 ? 41 : status;
            return;
        }
        PersonInfo p = PersonInfo.parse(body, 7);
        partyName = p.name;
        gender = p.sex;
        nation = p.nation;
        bornDay = p.birthday;
        certAddress = p.address;
        certNumber = p.idNum;
        certOrg = p.authority;
        effDate = p.validStart;
        expDate = p.validEnd;
        photo = Arrays.copyOfRange(body, 7 + 256, Math.min(body.length, 7 + 256 + 1024));
        retCode = 0;
    }

    @Override
    public String toString() {
        return retCode != 0 ? "IDCardItem{" + retCode + " " + CardCode.errorCodeDescription(retCode) + "}"
                : "IDCardItem{" + partyName + ", " + gender + ", " + nation + ", " + bornDay + ", " + certAddress
                        + ", " + certNumber + ", " + certOrg + ", " + effDate + "-" + expDate + "}";
    }
}
