/*
 * Android service that cannot be bound: onBind returns null and nothing else is overridden.
 */
package com.selmetix.wfc.enterprise.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpgradeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
