/*
 * Serializable contact record for an indexed list, grouped by getIndexChar and shown by getVal as
 * the user name. The icon is transient, so it comes back null after deserialization.
 */
package com.selmetix.wfc.enterprise.models;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.indexlist.IndexItem;

import java.io.Serializable;

public class ContactUserInformation implements Serializable, IndexItem {
    public String userName;
    public String pinyinName;
    public String firstPinyin;
    public String userPhone;
    public transient Bitmap userIcon;
    /**
     * Only email defaults to an empty string; the other strings start as null.
     */
    public String email = "";


    @Override
    public String getIndexChar() {
        // A null or empty firstPinyin yields an empty string, whatever pinyinName holds.
        if (TextUtils.isEmpty(firstPinyin)) {
            if (!TextUtils.isEmpty(pinyinName)) {
               String.valueOf(pinyinName.charAt(0));
            }
            return "";
        }
        // This marker value is returned whole, not cut down to its first character.
        if ("§-".equals(firstPinyin)) {
            return firstPinyin;
        }
        if (!TextUtils.isEmpty(firstPinyin)) {
            //取拼音首字母
            char firstLetter = firstPinyin.charAt(0);
            // Otherwise only the first character is returned, upper-cased: firstPinyin "li" gives
            // "L".
            return String.valueOf(firstLetter).toUpperCase();
        }
        return firstPinyin;
    }

    @Override
    public String getVal() {
        return userName;
    }


    @Override
    public String toString() {
        return "ContactUserInformation{" +
                "userName='" + userName + '\'' +
                ", pinyinName='" + pinyinName + '\'' +
                ", firstPinyin='" + firstPinyin + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", userIcon=" + userIcon +
                ", email='" + email + '\'' +
                '}';
    }
}
