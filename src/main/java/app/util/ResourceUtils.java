package app.util;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;

import java.io.InputStream;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(int resId) {
        return AppContext.getString(resId);
    }

    /** 读取 assets 中的文件，失败为 null */
    public static byte[] readAsset(String fileName) {
        try (InputStream in = Utils.getApp().getAssets().open(fileName)) {
            return ConvertUtils.inputStream2Bytes(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
