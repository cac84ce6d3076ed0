// Stand-in for the result type of the type-4 reader maker's Bluetooth SDK: the fields the portal reads.
package com.sdses.btlibforcmcctest;

import android.graphics.Bitmap;

public class ReadResult {
    /** "90" read; "41" no address, "42" connection failed, "43" no card, "45" read failed. */
    public String resultCode;
    public String name;
    public String sex;
    public String nation;
    public String birthday;
    public String address;
    public String idNumber;
    public String authority;
    /** "YYYYMMDD-YYYYMMDD" (the end may be "长期"). */
    public String validity;
    public Bitmap photo;
}
