/*
 * The two values are set only by the constructor and have no setters; nothing checks them for
 * null.
 */
package com.selrito.android.laidianxiu.util;

/**
 * One phone-book row: the contact's name and number.
 */
public class PhoneDto {

    private String name;
    private String telPhone;

    public PhoneDto(String name, String telPhone) {
        this.name = name;
        this.telPhone = telPhone;
    }

    public String getName() {
        return name;
    }

    public String getTelPhone() {
        return telPhone;
    }
}
