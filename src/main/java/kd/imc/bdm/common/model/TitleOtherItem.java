/*
 * Carries one row of a title's extra details: address, opening bank, contact, mobile phone, email,
 * priority, filter tag and default flag. DynamicObjectUtil.dynamicObject2Bean fills each annotated
 * field from the property its annotation names, using getLong for id, getBoolean for isDefault and
 * getString for the rest. operate and selectRow have no annotation, so that mapping leaves them
 * null and 0.
 */
package kd.imc.bdm.common.model;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 开票抬头的其他信息行
 */
public class TitleOtherItem {

    /**
     * Read from property otherid, not from a property named id.
     */
    @BeanFieldAnnotation(dynamicFiled = "otherid")
    private Long id;

    @BeanFieldAnnotation(dynamicFiled = "itemaddr")
    private String addr;

    @BeanFieldAnnotation(dynamicFiled = "itemopeningbank")
    private String openingBank;

    @BeanFieldAnnotation(dynamicFiled = "itemcontacts")
    private String contacts;

    @BeanFieldAnnotation(dynamicFiled = "itemmobilephone")
    private String mobilePhone;

    @BeanFieldAnnotation(dynamicFiled = "itememail")
    private String email;

    @BeanFieldAnnotation(dynamicFiled = "priority")
    private String priority;

    /**
     * The field name filter differs from the property name filter_tag. The annotation, not the
     * field name, decides which property is read.
     */
    @BeanFieldAnnotation(dynamicFiled = "filter_tag")
    private String filter;

    /**
     * Primitive boolean, so it is false until set.
     */
    @BeanFieldAnnotation(dynamicFiled = "isdefault")
    private boolean isDefault;

    /**
     * Not annotated, so dynamicObject2Bean never sets it; only setOperate does.
     */
    private String operate;

    /**
     * Not annotated and primitive, so it stays 0 after mapping until setSelectRow is called.
     */
    private int selectRow;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getOpeningBank() {
        return openingBank;
    }

    public void setOpeningBank(String openingBank) {
        this.openingBank = openingBank;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public int getSelectRow() {
        return selectRow;
    }

    public void setSelectRow(int selectRow) {
        this.selectRow = selectRow;
    }
}
