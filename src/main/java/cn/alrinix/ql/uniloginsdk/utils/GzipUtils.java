/*
 * Static helpers that gzip a string's UTF-8 bytes and inflate gzip bytes back into raw bytes; each
 * returns null for null or empty input.
 */
package cn.alrinix.ql.uniloginsdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩工具类
 */
public class GzipUtils {

  /**
   * gzip 压缩
   * @param str
   * @return
   */
  public static byte[] compress(String str){
    if(str==null||str.length()==0){
      return null;
    }
    ByteArrayOutputStream out=new ByteArrayOutputStream();
    GZIPOutputStream gzip;
    try {
      gzip=new GZIPOutputStream(out);
      gzip.write(str.getBytes("UTF-8"));
      // Closing the gzip stream writes the trailer, so the output array is complete only after
      // this call.
      gzip.close();
    } catch (IOException e) {
      System.out.println("gzip compress error");
    }
    return out.toByteArray();
  }
  /**
   * gzip 解碼
   * @param str
   * @return
   */
  public static byte[] decompress(byte[] str){
    if(str==null||str.length==0){
      return null;
    }
    ByteArrayOutputStream out=new ByteArrayOutputStream();
    ByteArrayInputStream in=new ByteArrayInputStream(str);
    GZIPInputStream ginzip;
    try {
      ginzip=new GZIPInputStream(in);
      byte[] buffer=new byte[256];
      int len = 0;  
      // read returns -1 at the end of the stream, ending the loop; on an IOException the bytes
      // inflated so far are returned.
      while((len=ginzip.read(buffer))>=0){  
          out.write(buffer, 0, len);  
      }  
    } catch (IOException e) {
      System.out.println("gzip uncompress error.");
    }
    return out.toByteArray();
  }
}
