/*
 * Reads text assets and resolves view ids by name. readAsset passes the application Context from
 * Utils.getApp() to readAssetText, which opens the asset through AssetManager. getResId looks up
 * an identifier of type "id" in the app's own package.
 */
package app.assets;

import android.content.Context;
import android.content.res.AssetManager;

import com.blankj.utilcode.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetUtils {

    // Lines are concatenated without line separators.
    public static String readAssetText(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assets = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assets.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // Any IOException, such as a missing asset, is only printed, so the caller gets
            // whatever was read before the failure, possibly an empty string.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static String readAsset(String fileName) {
        return readAssetText(fileName, Utils.getApp());
    }

    /** 按名称查找视图 id，找不到为 0 */
    public static int getResId(String name) {
        Context context = Utils.getApp();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
