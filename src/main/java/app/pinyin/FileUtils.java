package app.pinyin;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 文件工具：创建、删除、改名、读取与MD5。
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean createDirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /** 确保文件（及其上级目录）存在 */
    public static boolean ensureExists(File file) throws java.io.IOException {
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            createDirs(parent);
        }
        return file.createNewFile();
    }

    /** 路径可用：目录存在或可以创建 */
    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && createDirs(new File(path));
    }

    public static boolean delete(File file) {
        return deleteRecursively(file);
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /** 去掉文件名中不允许的字符 */
    public static String removeIllegalChars(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "");
    }

    /** 扩展名（不含点），没有时为空串 */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int sep = path.lastIndexOf(File.separatorChar);
        return dot > sep ? path.substring(dot + 1) : "";
    }

    public static boolean renameFile(String src, String dest) {
        return new File(src).renameTo(new File(dest));
    }

    /** 给文件名加上时间前缀，使其不再被当作待处理文件 */
    public static boolean renameFile(File file) {
        return file.exists() && file.renameTo(new File(file.getParentFile(), System.currentTimeMillis() + "_" + file.getName()));
    }

    public static String readTextFile(String path) {
        return FileIOUtils.readFile2String(path);
    }

    public static String readTxtFile(String path) {
        return readTextFile(path);
    }

    public static byte[] readBytes(String path) {
        return FileIOUtils.readFile2BytesByStream(path);
    }

    /** 文件MD5，小写十六进制；读取失败为null */
    public static String getMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
