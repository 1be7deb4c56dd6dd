/*
 * Callback that receives the result code and data of a launched activity.
 */
package app.activityresult;

import android.content.Intent;

public abstract class ResultHandler {
    public abstract void handleResult(int resultCode, Intent data);
}
