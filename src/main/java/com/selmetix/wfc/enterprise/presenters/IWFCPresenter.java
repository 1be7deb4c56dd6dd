/*
 * Gives callers a presenter's web view, hosting activity and context, plus a read-write slot for
 * the last JS ID.
 */
package com.selmetix.wfc.enterprise.presenters;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.selmetix.wfc.enterprise.widgets.WFCWebView;

public interface IWFCPresenter {
    WFCWebView getIWebView();

    AppCompatActivity getIActivity();

    Context getIContext();

    String getLastJsID();

    void setLastJsID(String lastJsID);
}
