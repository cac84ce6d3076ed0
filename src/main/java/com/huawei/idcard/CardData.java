package com.huawei.idcard;

/** A card read by the type-3 reader, as handed to IdCardCallback.onCardRead. */
public class CardData {
    public String name;
    public String sexCode;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String idNumber;
    public String issuer;
    public String photo;
    public String token;
}
