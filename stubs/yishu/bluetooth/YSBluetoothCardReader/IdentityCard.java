// Stand-in for the card type of the NFC/Bluetooth ID-card reader maker's SDK: the fields the portal reads.
package yishu.bluetooth.YSBluetoothCardReader;

public class IdentityCard {
    public String name;
    public String sex;
    public String ethnicity;
    /** YYYYMMDD */
    public String birth;
    public String address;
    public String cardNo;
    public String authority;
    /** "YYYYMMDD-YYYYMMDD" (the end may be "长期"). */
    public String period;
}
