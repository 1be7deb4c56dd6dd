/*
 * Converts bytes to Base64 text and Base64 text to a Bitmap with Android's Base64 using flag 0,
 * the DEFAULT mode, which breaks long output into lines.
 */
package com.selmetix.shell.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Base64Helper {

    public static String encodeByteToBase64String(byte[] bytes){
        byte[] encode = Base64.encode(bytes,0);
        String encodeString = new String(encode);
        return encodeString;
    }

    public static Bitmap decodeBase64StringToBitmap(String base64String){
        Bitmap bitmap = null;
        // Malformed Base64 is caught here and leaves the result null, and BitmapFactory also
        // returns null for bytes it cannot decode.
        try{
            byte[] decode= Base64.decode(base64String,0);
            bitmap = BitmapFactory.decodeByteArray(decode,0,decode.length);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }
}
