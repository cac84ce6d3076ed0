// Stand-in for the payment library's consume request bean: the fields the caller sets.
package com.newland.jsums.paylib.model;

import java.util.Map;
import java.util.TreeMap;

public class ConsumeRequest {
    private String appAccessKeyId;
    private String mrchNo;
    private String currency;
    private String amount;
    private String extOrderNo;
    private String ext01;
    private String ext02;
    private String ext03;
    private String signature;

    public void setAppAccessKeyId(String appAccessKeyId) { this.appAccessKeyId = appAccessKeyId; }
    public void setMrchNo(String mrchNo) { this.mrchNo = mrchNo; }
    public void setCurrency(String currency) { this.currency = currency; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setExtOrderNo(String extOrderNo) { this.extOrderNo = extOrderNo; }
    public void setExt01(String ext01) { this.ext01 = ext01; }
    public void setExt02(String ext02) { this.ext02 = ext02; }
    public void setExt03(String ext03) { this.ext03 = ext03; }
    public void setSignature(String signature) { this.signature = signature; }

    public String getAmount() { return amount; }
    public String getExtOrderNo() { return extOrderNo; }
    public String getMrchNo() { return mrchNo; }

    /** The signed fields (all but the signature), sorted by name. */
    public Map<String, String> signedFields() {
        Map<String, String> fields = new TreeMap<String, String>();
        fields.put("appAccessKeyId", appAccessKeyId);
        fields.put("mrchNo", mrchNo);
        fields.put("currency", currency);
        fields.put("amount", amount);
        fields.put("extOrderNo", extOrderNo);
        fields.put("ext01", ext01);
        fields.put("ext02", ext02);
        fields.put("ext03", ext03);
        return fields;
    }
}
