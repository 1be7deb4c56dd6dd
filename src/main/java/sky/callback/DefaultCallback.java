package sky.callback;

import app.sky.listener.SkyResultListener;

/**
 * 默认回调
 */
public class DefaultCallback implements SkyResultListener {
}
