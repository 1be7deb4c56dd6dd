/*
 * Wraps another ResultHandler and forwards results to it until an ON_DESTROY lifecycle event
 * clears the reference. After that, results are ignored.
 */
package com.selmetix.util.startactivity;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.activityresult.ResultHandler;

public class LifecycleResultAction extends ResultHandler implements LifecycleObserver {

    public ResultHandler wrappedAction;

    public LifecycleResultAction(ResultHandler action) {
        this.wrappedAction = action;
    }


    @Override
    public void handleResult(int resultCode, Intent data) {
        // Reads the field once, so the null check and the call use the same handler. Anything the
        // wrapped handler throws is printed and swallowed.
        ResultHandler action = wrappedAction;
        if(action != null) {
            try {
                action.handleResult(resultCode, data);
            } catch (Throwable throwable){
                throwable.printStackTrace();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        wrappedAction = null;
    }

}
