/*
 * Reports whether the keyguard is currently restricting input, as KeyguardManager tells it.
 */
package app.task;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardHelper {
    
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }
}
