package app.pinyin;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把网页传来的 base64 图片保存到外部存储的 ExampleCorp 文件夹。
 */
public final class Base64FileWriter {

    private Base64FileWriter() {
    }

    public static boolean saveBase64ToExternal(Context context, String base64, String fileName) {
        if (TextUtils.isEmpty(base64)) {
            return false;
        }
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma > 0) {
            base64 = base64.substring(comma + 1);
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + ".png";
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "ExampleCorp");
        File file = new File(dir, fileName);
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            File parent = file.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(dir.getCanonicalFile())) {
                return false;
            }
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
