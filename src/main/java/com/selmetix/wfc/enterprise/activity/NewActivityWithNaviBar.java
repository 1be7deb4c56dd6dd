package com.selmetix.wfc.enterprise.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selmetix.enterprise.R;

import app.contacts.ui.NaviBarLongClickListener;

/**
 * {@link NewWindowActivity} under a navigation bar with the title from {@link #EXTRA_TITLE} and a back button.
 */
public class NewActivityWithNaviBar extends NewWindowActivity {

    public static boolean isLongClickEnabled(boolean enabled, View view) {
        return enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.navi_bar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.navi_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.navi_back).setOnClickListener(v -> finish());
    }

    @Override
    public View.OnLongClickListener longClickListener() {
        return new NaviBarLongClickListener(false);
    }
}
