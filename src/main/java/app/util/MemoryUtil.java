package app.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtil {
    public static String getTotalMemoryText(Context context) {
        long memSize = 0L;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String memStr = localBufferedReader.readLine();
            String[] arrayOfString = memStr.split("\\s+");
            // value is given in kB; multiply as long to avoid int overflow
            memSize = Integer.parseInt(arrayOfString[1]) * 1024L;
            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (context == null) {
            return memSize + "";
        }
        return Formatter.formatFileSize(context, memSize);
    }
}
