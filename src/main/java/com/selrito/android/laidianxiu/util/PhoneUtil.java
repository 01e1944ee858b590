/*
 * Reads the device contacts through the phone-number data table. It can list every name and
 * number, look up a display name for a number, or read a contact's photo. Lookups scan every row
 * and compare numbers after revertPhoneNum strips hyphens and spaces from the stored value. The
 * number passed in is compared as given.
 */
package com.selrito.android.laidianxiu.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.selrito.android.commonlib.common.utils.LogUtils;
import com.selrito.android.commonlib.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * phone util: look up contacts by phone number
 */
public class PhoneUtil {
    private static final String TAG = "PhoneUtil";
    /**
     * Each row of this table holds one phone number, so a contact with two numbers appears twice
     * in getPhoneList.
     */
    private static Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    public static final int CALL_TYPE_IN = 1;
    public static final int CALL_TYPE_OUT = 2;

    public static final String NUM = ContactsContract.CommonDataKinds.Phone.NUMBER;
    public static final String NAME = ContactsContract.Contacts.DISPLAY_NAME;

    /**
     * Returns every row with its number exactly as stored, without normalising it.
     */
    public static List<PhoneDto> getPhoneList(Context context) {
        List<PhoneDto> list = new ArrayList<PhoneDto>();
        ContentResolver cr = context.getContentResolver();

        //查询字段
        String[] prj = {NUM, NAME};

        Cursor phone = cr.query(phoneUri, prj, null, null, null);
        while (phone.moveToNext()) {
            list.add(new PhoneDto(phone.getString(phone.getColumnIndex(NAME)), phone.getString(phone.getColumnIndex(NUM))));
        }
        phone.close();
        return list;
    }

    /**
     * 从电话库中寻找，通过电话号码
     */
    public static PhoneDto getPhoneDto(Context context, String num) {
        String name = null;
        ContentResolver cr = context.getContentResolver();

        //查询字段
        String[] prj = {NUM, NAME};

        Cursor cursor = cr.query(phoneUri, prj, null, null, null);
        while (cursor.moveToNext()) {
            String tempNum = revertPhoneNum(cursor.getString(cursor.getColumnIndex(NUM)));
            LogUtils.d(TAG, "tempNum=" + tempNum);
            // Only the stored number is normalised, so a stored "138 0000 1111" matches
            // "13800001111", but a num that contains spaces never matches.
            if (tempNum.equals(num)) {
                name = cursor.getString(cursor.getColumnIndex(NAME));
                break;
            }
        }
        cursor.close();
        return new PhoneDto(name, num);
    }


    /**
     * 从电话库中寻找，通过电话号码
     */
    public static String getName(Context context, String num) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (Utils.checkStrNull(num)) return null;
        String name = num;
        ContentResolver cr = context.getContentResolver();

        //查询字段
        String[] prj = {NUM, NAME};

        Cursor cursor = cr.query(phoneUri, prj, null, null, null);
        while (cursor.moveToNext()) {
            String tempNum = revertPhoneNum(cursor.getString(cursor.getColumnIndex(NUM)));
            LogUtils.d(TAG, "tempNum=" + tempNum);
            if (tempNum.equals(num)) {
                name = cursor.getString(cursor.getColumnIndex(NAME));
                break;
            }
        }
        cursor.close();
        return name;
    }

    /**
     * 根据联系人ID取得联系人头像
     */
    private static Bitmap getPhoto(final ContentResolver resolver, final String contactId) {
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", new String[]{String.valueOf(contactId)}, null);
        Bitmap photo = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                byte[] photoBytes = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                if (photoBytes != null) {
                    photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                }
            }
            cursor.close();
        }
        return photo;
    }

    /**
     * Removes only hyphens and spaces, e.g. "010-1234 5678" becomes "01012345678", while a leading
     * plus or any brackets stay. Null becomes an empty string.
     */
    public static String revertPhoneNum(String num) {
        if (num == null) return "";
        num = num.replace("-", "");
        num = num.replace(" ", "");
        return num;
    }
}
