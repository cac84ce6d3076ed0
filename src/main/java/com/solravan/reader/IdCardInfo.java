package com.solravan.reader;

/** Result of IdCardReader.readCard: resultCode "90" means the fields below were read. */
public class IdCardInfo {
	public String resultCode;
	public String name;
	public String sex;
	public String nation;
	public String birthday;
	public String address;
	public String idNumber;
	public String authority;
	public String validStart;
	public String validEnd;
	/** Base64 of the photo as JPEG. */
	public String photo;
	/** The photo as 102x126 top-down RGB triplets. */
	public byte[] photoData;
}
