/*
 * Extracts every entry of a zip archive into a target folder. Each entry path is resolved
 * canonically and checked to lie inside that folder, and any entry outside it makes unzip throw a
 * ZipException. Entries ending in "/" become folders, and all other entries are written out as
 * files, with missing parent folders created first.
 */
package app.pinyin;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class ZipUtils {

    /**
     * The destination folder is created if needed. Existing files are overwritten. A ZipException
     * stops extraction, leaving the entries already written in place.
     */
    public static void unzip(File zipFilePath, String dstPath) throws ZipException, IOException {
        File pathFile = new File(dstPath);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        ZipFile zip = new ZipFile(zipFilePath);
        File baseDir = new File(dstPath + File.separator);
        InputStream in = null;
        OutputStream out = null;
        try {
            for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                in = zip.getInputStream(entry);
                String outPath = (dstPath + File.separator + entry.getName());
                if (TextUtils.isEmpty(outPath)) {
                    continue;
                }
                // Backslashes are normalised so that the trailing "/" test below also recognises
                // folder entries written with "\".
                outPath = outPath.replace("\\", "/");
                //判断路径是否存在,不存在则创建文件路径
                File file = new File(outPath);
                if (!isInsideDir(baseDir, file)) {
                    throw new ZipException("Entry outside target directory: " + entry.getName());
                }
                if (outPath.endsWith("/")) {
                    file.mkdirs();
                    continue;
                }
                if (!file.exists()) {
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();
                }
                out = new FileOutputStream(file);
                byte[] buf1 = new byte[1024];
                int len;
                // Copies in 1 KB chunks. in and out are closed after each entry, and the finally
                // block closes whichever ones are still open.
                while ((len = in.read(buf1)) > 0) {
                    out.write(buf1, 0, len);
                }
                out.close();
                in.close();
            }
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * Both paths are canonicalised, so ".." segments and symlinks are resolved before comparison.
     * The separator is added to the prefix so that, for example, a base of "/data/out" does not
     * accept "/data/out2/x".
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

}
