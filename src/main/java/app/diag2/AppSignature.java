package app.diag2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

public class AppSignature {
    public static String getAppSignature(Context context) {
        try {
            String pkgName = context.getPackageName();
            Signature[] sigs;
            if (Build.VERSION.SDK_INT >= 28) {
                sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                        .signingInfo.getApkContentsSigners();
            } else {
                sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            StringBuilder sb = new StringBuilder(pkgName);
            for (Signature s : sigs) {
                sb.append(s.toCharsString());
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
