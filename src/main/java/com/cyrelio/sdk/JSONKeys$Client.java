/*
 * Holds the JSON field names as string constants so that building and parsing messages share one
 * spelling. It is the string value, not the constant's name, that appears in the JSON.
 */
package com.cyrelio.sdk;

public class JSONKeys$Client {
    public static final String DATA = "data";
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String ROLE = "role";
    public static final String CMD = "cmd";
    public static final String SESSIONTOKEN = "sessionToken";
    public static final String DEVICETOKEN = "deviceToken";
    public static final String CLIENTTOKEN = "clientToken";
    public static final String USERNAME = "userName";
    public static final String PWD = "pwd";
    public static final String READERTYPE = "readerType";
    public static final String READERMAC = "readerMac";
    public static final String SAMVID = "samvID";
    /**
     * The constant's name is spelled CRADNAME, but the key it holds is "cardName".
     */
    public static final String CRADNAME = "cardName";
    public static final String CARDNUM = "cardNum";
    public static final String CARDADDRESS = "cardAddress";
    public static final String DEVICEMAC = "deviceMac";
    public static final String MSG = "msg";
    public static final String RESULT = "result";
    public static final String RESULTCODE = "resultCode";
    public static final String UUID = "uuid";
    public static final String NAME = "name";
    public static final String TRANSNUM = "transNum";
    public static final String TYPE = "type";

}
