package com.selmetix.wfc.enterprise.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import app.contacts.ui.WindowLandLongClickListener;

/**
 * {@link NewWindowActivity} in landscape.
 */
public class NewWindowLandActivity extends NewWindowActivity {

    public static boolean isLongClickEnabled(boolean enabled, View view) {
        return enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View.OnLongClickListener longClickListener() {
        return new WindowLandLongClickListener(false);
    }
}
