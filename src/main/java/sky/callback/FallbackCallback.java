package sky.callback;

import app.sky.listener.SkyResultListener;

/**
 * 备用回调
 */
public class FallbackCallback  implements SkyResultListener {
}
