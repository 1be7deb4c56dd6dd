package app.zlib;

import com.selmetix.speed.util.zlib.ZStreamException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZlibInputStream extends FilterInputStream {
   public ZStream zStream;
   public boolean eof;
   public boolean deflating;
   public byte[] byteBuf;
   public byte[] buf1;
   public InputStream source;
   public int bufferSize;
   public int flush;

   public ZlibInputStream(InputStream in) {
      this(in, false);
   }

   public ZlibInputStream(InputStream in, boolean z) {
      super(in);
      zStream = new ZStream();
      bufferSize = 512;
      flush = 0;
      byteBuf = new byte[bufferSize];
      buf1 = new byte[1];
      source = null;
      eof = false;
      source = in;
      zStream.initDefault(z);
      deflating = false;

      zStream.nextIn = byteBuf;
      zStream.nextInIndex = 0;
      zStream.availIn = 0;
   }

   public void close() throws IOException {
      source.close();
   }

   public int read() throws IOException {
      if (read(buf1, 0, 1) == -1)
         return (-1);
      return (buf1[0] & 0xFF);
   }

   public int read(byte[] bufx, int off, int len) throws IOException {
      if (len == 0)
         return (0);
      int err;
      int dif;
      zStream.nextOut = bufx;
      zStream.nextOutIndex = off;
      zStream.availOut = len;
      do {
         if ((zStream.availIn == 0) && (!eof)) {
            zStream.nextInIndex = 0;
            zStream.availIn = source.read(byteBuf, 0, bufferSize);
            if (zStream.availIn == -1) {
               zStream.availIn = 0;
               eof = true;
            }
         }
         if (deflating)
            err = zStream.runAux(flush);
         else
            err = zStream.runEngine(flush);
         if ((eof) && (err == -5))
            return (-1);
         if ((err != 0) && (err != 1)) {
            throw new ZStreamException((deflating ? "de" : "in") + "flating: " + zStream.msg);
         }
         if (((eof) || (err == 1)) && (zStream.availOut == len))
            return (-1);
         dif = zStream.availOut;
      } while ((dif == len) && (err == 0));
      return (len - dif);
   }

   public long skip(long len) throws IOException {
      int chunk = 512;
      if (len < chunk) {
         chunk = (int) len;
      }
      byte[] tmp = new byte[chunk];
      return ((long) read(tmp));
   }
}
