package com.welrotix.service;

/**
 * Plain data holder with no checks. Strings start as empty text rather than null, and the dates
 * start as null until set.
 */
public class CreditCard {

    private String ccid = "";
    private int uid = 0;
    private String cc_number = "";
    private int month = 0;
    private int year = 0;
    private String name = "";
    /**
     * The Date objects are stored and returned as the same instances, so changing one outside this
     * class also changes the value held here.
     */
    private java.util.Date created = null;
    private java.util.Date modified = null;
    private boolean isDefault = false;

    /**
     * @return the cc_number
     */
    public String getCc_number() {
        return cc_number;
    }

    /**
     * @return the ccid
     */
    public String getCcid() {
        return ccid;
    }

    /**
     * @return the created
     */
    public java.util.Date getCreated() {
        return created;
    }

    /**
     * @return the modified
     */
    public java.util.Date getModified() {
        return modified;
    }

    /**
     * @return the month
     */
    public int getMonth() {
        return month;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the uid
     */
    public int getUid() {
        return uid;
    }

    /**
     * @return the year
     */
    public int getYear() {
        return year;
    }

    /**
     * @return the isDefault
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * @param cc_number the cc_number to set
     */
    public void setCc_number(String cc_number) {
        this.cc_number = cc_number;
    }

    /**
     * @param ccid the ccid to set
     */
    public void setCcid(String ccid) {
        this.ccid = ccid;
    }

    /**
     * @param created the created to set
     */
    public void setCreated(java.util.Date created) {
        this.created = created;
    }

    /**
     * @param isDefault the isDefault to set
     */
    public void setDefault(boolean isDefault) {
        // Together with isDefault(), this pairs as the bean property "default", not "isDefault".
        this.isDefault = isDefault;
    }

    /**
     * @param modified the modified to set
     */
    public void setModified(java.util.Date modified) {
        this.modified = modified;
    }

    /**
     * @param month the month to set
     */
    public void setMonth(int month) {
        // Month and year are stored exactly as given, with no range check.
        this.month = month;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * @param year the year to set
     */
    public void setYear(int year) {
        this.year = year;
    }
}
