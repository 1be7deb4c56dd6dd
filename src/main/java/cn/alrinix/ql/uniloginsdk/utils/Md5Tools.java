/*
 * Computes an MD5 digest of a byte array and renders it as hex, through a general hex formatter
 * that zero-pads each byte to two digits.
 */
package cn.alrinix.ql.uniloginsdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5加密
 */
public class Md5Tools {
  private Md5Tools(){}
  
  /** 
   * 转化为16进制字符串 
   * @param buffer
   * @param separator
   * @param uppercase
   * @return
   */  
  public static String toHexString(byte[] buffer, String separator, boolean uppercase) {  
      StringBuilder sb = new StringBuilder();  
      for (byte b : buffer) {  
          // Masking with 0xFF turns a negative byte into 0-255; for example -1 becomes 255, giving
          // "ff", and 10 becomes "a", which is padded below to "0a".
          String hex = Integer.toHexString(b & 0xFF);  
          if(uppercase) {
              hex = hex.toUpperCase();
          }
          if (hex.length() == 1) {  
              sb.append('0');  
          }  
          // The separator also follows the last byte, so a non-empty separator leaves a trailing
          // one.
          sb.append(hex).append(separator);  
      }  
      return sb.toString();  
  }  
  /**
   * md5 加密
   * @param buffer
   * @param uppercase
   * @return
   */
  public static String toMd5(byte[] buffer, boolean uppercase) {  
      String digestHexStr = "";  
      try {  
          MessageDigest digest = MessageDigest.getInstance("MD5");  
          digest.reset();  
          digest.update(buffer);  
          byte[] digestByteArr = digest.digest();  
          digestHexStr = Md5Tools.toHexString(digestByteArr, "", uppercase);  
      } catch (NoSuchAlgorithmException e) {  
      }catch (Throwable e) {  
          throw e;  
      }  
      return digestHexStr;  
  }

}
