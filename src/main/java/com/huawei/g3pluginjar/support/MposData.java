/*
 * Mutable holder that gathers the MPOS order fields in one object with public fields.
 * appAccessKeyId starts with a fixed default, and the other fields stay null or zero until set.
 */
package com.huawei.g3pluginjar.support;

/**
 * MPOS的相关字段集中到一起便于统一处理。
 *
 */
public class MposData {
	
	
    public String appAccessKeyId="YOUR_APP_ACCESS_KEY_ID";
    public String extOrderNo;
    public String mrchNo;
    public int amount;
    public String currency;
    public String ext01;
    public String ext02;
    public String ext03;
    public String pkg;
    public String cls;
    public String name;
    public String url;
    public String callback;
    
    @Override
	public String toString() {
		// Lists all thirteen fields by name, for logging or inspection.
		return "MposData [appAccessKeyId=" + appAccessKeyId + ", extOrderNo="
				+ extOrderNo + ", mrchNo=" + mrchNo + ", amount=" + amount
				+ ", currency=" + currency + ", ext01=" + ext01 + ", ext02="
				+ ext02 + ", ext03=" + ext03 + ", pkg=" + pkg + ", cls="
				+ cls + ", name=" + name + ", url=" + url + ", callback="
				+ callback + "]";
	}

}
