/*
 * Copies a folder tree from the app's bundled assets into the file system, and reads a text asset
 * into one string. copyAssetsDir walks the asset listing and calls itself once for each subfolder.
 * A name that contains a dot is copied as a file, and any other name is treated as a folder.
 * readAssetText reads the whole asset line by line and joins the lines.
 */
package app.pinyin;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class AssetUtils {

    /**
     * An empty fromAssetPath means the asset root. Returns false if the listing fails or any file
     * copy fails, and in that case the remaining entries are skipped. toPath should end with "/"
     * because nested targets are built by plain concatenation. For example, "/x/y/" plus "fonts"
     * gives "/x/y/fonts/".
     */
    public static boolean copyAssetsDir(Context context, String fromAssetPath, String toPath) {
        String[] files;
        try {
            files = context.getResources().getAssets().list(fromAssetPath);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        File dir = new File(toPath);
        if (!dir.exists())
            dir.mkdirs();
        for (int i = 0; i < files.length; i++) {
            try {
                String fileName = files[i];
                // The dot test is the only way this code tells files from folders, so a file named
                // without an extension is recursed into as a folder.
                if (fileName.contains(".")) {
                    File outFile = new File(dir, fileName);
                    // An existing target is deleted first so that every copy fully replaces it.
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    try (InputStream is = (fromAssetPath.length() != 0)
                            ? context.getAssets().open((fromAssetPath + "/" + fileName))
                            : context.getAssets().open(fileName);
                         OutputStream os = new FileOutputStream(outFile)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                        os.close();
                    }
                } else {
                    // At the root, the subfolder name is used as is, because prefixing "" + "/"
                    // would give "/fonts" rather than "fonts".
                    if (fromAssetPath.length() == 0)
                        copyAssetsDir(context, fileName, toPath + fileName + "/");
                    else
                        copyAssetsDir(context, fromAssetPath + "/" + fileName, toPath + fileName + "/");
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * readLine strips line terminators, so "a\nb" comes back as "ab". The result is trimmed. On an
     * IOException the partial text is cleared and "" is returned.
     */
    public static String readAssetText(Context context, String assetFilePath) {
        StringBuilder sBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(assetFilePath)))) {
            for (String line = bf.readLine(); null != line; line = bf.readLine()) {
                sBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sBuilder.delete(0, sBuilder.length());
        }
        return sBuilder.toString().trim();
    }
}
