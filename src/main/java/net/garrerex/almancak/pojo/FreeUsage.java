/*
 * Holds one usage record: an integer id, a usage string, two integer flags, the firm name and
 * code, a usage code and a start date. The fields are read and written only through the accessors
 * below, and none of them checks or converts a value.
 */
package net.garrerex.almancak.pojo;

import java.util.Date;

public class FreeUsage {

    private int ID;
    private String UsagEnum;
    private int IsPaid;
    private int IsExist;
    private String FirmName;
    private String UsageCode;
    private String FirmCode;

    public int getID() {
        return ID;
    }

    public int getIsExist() {
        return IsExist;
    }

    public void setIsExist(int isExist) {
        IsExist = isExist;
    }

    private Date StartDate;

    public void setStartDate(Date startDate) {
        StartDate = startDate;
    }

    /**
     * The this prefix is needed here because the parameter has the same name as the field. The
     * other setters assign directly because their parameter names differ in case.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public String getUsagEnum() {
        return UsagEnum;
    }

    public void setUsagEnum(String usagEnum) {
        UsagEnum = usagEnum;
    }

    public int getIsPaid() {
        return IsPaid;
    }

    public void setIsPaid(int isPaid) {
        IsPaid = isPaid;
    }

    public String getFirmName() {
        return FirmName;
    }

    public void setFirmName(String firmName) {
        FirmName = firmName;
    }

    public String getUsageCode() {
        return UsageCode;
    }

    public void setUsageCode(String usageCode) {
        UsageCode = usageCode;
    }

    public String getFirmCode() {
        return FirmCode;
    }

    public void setFirmCode(String firmCode) {
        FirmCode = firmCode;
    }
}
