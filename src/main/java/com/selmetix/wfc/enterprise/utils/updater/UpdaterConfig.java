/*
 * Builds an updater configuration from an Android context; the nested builder passes in the
 * application-wide context.
 */
package com.selmetix.wfc.enterprise.utils.updater;

import android.content.Context;

public class UpdaterConfig {

    public UpdaterConfig(Context context) {
    }

    public static class Builder {

        /**
         * constructor
         */
        public Builder(Context context) {
            // Replaces the caller's context, such as an activity, with the application context
            // before building.
            context = context.getApplicationContext();
            UpdaterConfig mConfig = new UpdaterConfig(context);

        }
    }
}
