/*
 * Lets the user pick one contact from a fast-scroll indexed list and returns it to the caller.
 * ContactLoader delivers contacts through a callback. Each contact gets any missing pinyin fields
 * filled, the list is ordered, consecutive duplicates are dropped, and the result is shown on the
 * UI thread. Picking a contact sets RESULT_OK with it under "BUNDLE_KEY_CONTACT" and finishes.
 * Tapping the empty-state text opens a settings screen.
 */
package com.selmetix.wfc.enterprise.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selmetix.enterprise.R;
import com.selmetix.wfc.enterprise.indexablelistview.IndexableListView;
import com.selmetix.wfc.enterprise.models.ContactUserInformation;

import app.contacts.ContactLoader;
import app.contacts.ui.ContactsAdapter;
import app.pinyin.PinyinComparator;
import app.pinyin.PinyinTable;
import com.selmetix.log.log1.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsChooseActivity extends BaseActivity implements ContactsAdapter.ContactSelectListener {
    public IndexableListView listView;
    public TextView emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_contacts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates the layout from getLayoutId, which initViews needs before it
        // looks up its views.
        super.onCreate(savedInstanceState);
        initViews();
    }

    public final void initViews() {
        listView = (IndexableListView)findViewById(R.id.indexablelistview);
        emptyView = ((TextView)findViewById(R.id.text_empty));
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings(getApplicationContext());
            }
        });

        // Filled later through setContacts, on the UI thread.
        final ContactsAdapter adapter = new ContactsAdapter(this,null);
        adapter.setOnContactSelectedListener(ContactsChooseActivity.this);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        ContactLoader.loadContacts(this,new ContactLoader.ContactsCallback() {
            @Override
            public void onContactsLoaded(ArrayList<Object> result) {
                Logger.getInstance().logWithTag("WFCEnterprise","wfclog","result"+result);

                // Stays null when the loader passes null, which leads to the empty state. A
                // non-null but empty result gives an empty list and the list state instead.
                List contactUserList= null;
                if (result != null) {
                    List emptyList = new ArrayList();
                    List newList = new ArrayList();
                    for (int i = 0; i < result.size(); ++i) {
                        final ContactUserInformation contactUser = (ContactUserInformation)result.get(i);
                        if (TextUtils.isEmpty(contactUser.pinyinName)) {
                            // Names are encoded only when a field is empty: full pinyin for
                            // pinyinName, and encode with true for firstPinyin.
                            contactUser.pinyinName = PinyinTable.encode(contactUser.userName, false);
                        }
                        if (TextUtils.isEmpty(contactUser.firstPinyin)) {
                            contactUser.firstPinyin = PinyinTable.encode(contactUser.userName, true);
                        }
                        // Contacts whose pinyin is still empty after encoding are placed first, in
                        // load order; the rest follow, sorted by PinyinComparator.
                        if (TextUtils.isEmpty(contactUser.pinyinName)) {
                            emptyList.add(contactUser);
                        } else {
                            newList.add(contactUser);
                        }
                    }
                    Collections.sort(newList, new PinyinComparator());
                    contactUserList = new ArrayList();
                    contactUserList.addAll(emptyList);
                    contactUserList.addAll(newList);

                }

                Logger.getInstance().logWithTag("WFCEnterprise","wfclog","contactUserList"+contactUserList);

                List newList = removeDuplicateContacts(contactUserList);
                Logger.getInstance().logWithTag("WFCEnterprise","wfclog","newList"+newList);

                if (newList == null) {
                    // Both branches switch to the UI thread before touching views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEmptyState();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showListState();
                            adapter.setContacts(newList);
                        }
                    });

                }
            }
        });
    }


    /**
     * Returns null for null input. Each "+86" in a phone number is rewritten to "0086" on the
     * contact object itself. A contact is then dropped only if its name and phone equal the last
     * kept one, so only adjacent duplicates go. Example: [A/1, A/1, B/2, A/1] gives [A/1, B/2,
     * A/1]. Non-contact entries are skipped without resetting the comparison.
     */
    public final List<Object> removeDuplicateContacts (List<Object> userList) {
        if (userList == null) {
            return null;
        }
        ContactUserInformation lastUser = null;
        List<Object> targetList= new ArrayList<>();
        for (int i=0; i < userList.size(); i++) {
            if (userList.get(i) instanceof ContactUserInformation) {
                ContactUserInformation user = (ContactUserInformation)userList.get(i);
                if (user != null) {
                    if (user.userPhone.startsWith("+86")) {
                        String phoneNum = user.userPhone.replace("+86", "0086");
                        user.userPhone = phoneNum;
                    }
                    // If the first entry is not a contact, lastUser stays null and the next
                    // contact is added through the null branch below.
                    if (i == 0) {
                        lastUser = user;
                        targetList.add(user);
                    } else {
                        if (lastUser != null) {
                            if (user.userName.equals(lastUser.userName) && user.userPhone.equals(lastUser.userPhone)) {
                                // 与上一个联系人重复，跳过
                            } else {
                                lastUser = user;
                                targetList.add(user);
                            }

                        } else {
                            lastUser = user;
                            targetList.add(user);
                        }
                    }
                }

            }
        }
        return targetList;
    }

    /**
     * The list and the empty view are switched together, so exactly one of them is visible.
     */
    public final void showListState() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

    }
    public final void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }
    @Override
    public void onContactSelected(ContactUserInformation contact) {
        Intent intent = new Intent();
        intent.putExtra("BUNDLE_KEY_CONTACT",contact);
        setResult(RESULT_OK,intent);
        finish();
    }
    public final void openAppSettings(Context context) {
        Intent intent = null;
        // Two security apps are tried by package name first; whichever is installed is launched
        // with the given context, and the method returns.
        Intent openVivoCleanSettings = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        if (openVivoCleanSettings != null) {
            context.startActivity(openVivoCleanSettings);
            return;
        }
        Intent openOppoCleanSettings = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
        if (openOppoCleanSettings != null) {
            context.startActivity(openOppoCleanSettings);
            return;
        }
        // The fallback opens this app's details page in system settings. API 9 and up use the
        // details action with a package URI; older versions name the settings activity directly.
        intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        // The fallback starts through this activity, not the passed context.
        startActivity(intent);
    }
}
