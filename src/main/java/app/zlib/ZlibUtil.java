package app.zlib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ZlibUtil {
    public static byte[] decompress(byte[] data) throws IOException {
        ByteArrayInputStream byteArrayInputStream;
        ByteArrayOutputStream byteArrayOutputStream;
        ZlibInputStream zlibInputStream;
        byte[] buffer = new byte[1024];
        try {
            byteArrayInputStream = new ByteArrayInputStream(data);
            byteArrayOutputStream = new ByteArrayOutputStream();
            zlibInputStream = new ZlibInputStream(byteArrayInputStream);
            while (true) {
                int read = zlibInputStream.read(buffer, 0, 1024);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byte[] byteArrayOutput = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            zlibInputStream.close();
            byteArrayInputStream.close();
            return byteArrayOutput;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
