/*
 * Carries one ID card reading, with each item held as a plain string, the photo included as Base64
 * text. Every field starts null and changes only through its setter, which stores the value as
 * given with no check or conversion. Each getter returns that same reference. The class is
 * Serializable, so an instance can be written out and read back whole.
 */
package cn.oblarex.portol.interfaces;

import java.io.Serializable;

/**
 * 身份证表
 */

public class IDCardInfo implements Serializable {
    /**
     * 姓名
     */
    private String idCardName;

    /**
     * 性别
     */
    private String idCardSex;

    /**
     * 民族
     */
    private String idCardNation;

    /**
     * 出生日期
     */
    private String idCardBirth;

    /**
     * 住址
     */
    private String idCardAddress;

    /**
     * 身份证号码
     */
    private String idCardIDNum;

    /**
     * 发证机关
     */
    private String idCardOrganization;

    /**
     * 有效期限
     */
    private String idCardValidity;

    /**
     * 签发本数
     */
    private String idCardNumberOfIssues;

    /**
     * 护照号
     */
    private String idCardPassNumber;

    /**
     * 身份证照片
     */
    private String idCardImgBase64Str;

    /**
     * 证件类型
     */
    private  String idCardTypeStr;

    public String getIdCardAddress() {
        return idCardAddress;
    }

    /**
     * The birth date is plain text, in whatever format the setter was given.
     */
    public String getIdCardBirth() {
        return idCardBirth;
    }

    public String getIdCardIDNum() {
        return idCardIDNum;
    }

    /**
     * Returns the photo still Base64-encoded; decoding it into an image is up to the caller.
     */
    public String getIdCardImgBase64Str() {
        return idCardImgBase64Str;
    }

    public String getIdCardName() {
        return idCardName;
    }

    public String getIdCardNation() {
        return idCardNation;
    }

    /**
     * Kept as a string, so any numeric check or parsing falls to the caller.
     */
    public String getIdCardNumberOfIssues() {
        return idCardNumberOfIssues;
    }

    public String getIdCardOrganization() {
        return idCardOrganization;
    }

    public String getIdCardPassNumber() {
        return idCardPassNumber;
    }

    public String getIdCardSex() {
        return idCardSex;
    }

    public String getIdCardTypeStr() {
        return idCardTypeStr;
    }

    /**
     * Validity comes back as the stored text, not parsed into dates.
     */
    public String getIdCardValidity() {
        return idCardValidity;
    }

    /**
     * Setters accept null and overwrite any earlier value.
     */
    public void setIdCardAddress(String idCardAddress) {
        this.idCardAddress = idCardAddress;
    }

    public void setIdCardBirth(String idCardBirth) {
        this.idCardBirth = idCardBirth;
    }

    public void setIdCardIDNum(String idCardIDNum) {
        this.idCardIDNum = idCardIDNum;
    }

    /**
     * Expects the photo already Base64-encoded; nothing here encodes or verifies it.
     */
    public void setIdCardImgBase64Str(String idCardImgBase64Str) {
        this.idCardImgBase64Str = idCardImgBase64Str;
    }

    public void setIdCardName(String idCardName) {
        this.idCardName = idCardName;
    }

    public void setIdCardNation(String idCardNation) {
        this.idCardNation = idCardNation;
    }

    public void setIdCardNumberOfIssues(String idCardNumberOfIssues) {
        this.idCardNumberOfIssues = idCardNumberOfIssues;
    }

    public void setIdCardOrganization(String idCardOrganization) {
        this.idCardOrganization = idCardOrganization;
    }

    public void setIdCardPassNumber(String idCardPassNumber) {
        this.idCardPassNumber = idCardPassNumber;
    }

    public void setIdCardSex(String idCardSex) {
        this.idCardSex = idCardSex;
    }

    public void setIdCardTypeStr(String idCardTypeStr) {
        this.idCardTypeStr = idCardTypeStr;
    }

    public void setIdCardValidity(String idCardValidity) {
        this.idCardValidity = idCardValidity;
    }
}
