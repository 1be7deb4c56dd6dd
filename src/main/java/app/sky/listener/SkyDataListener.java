package app.sky.listener;

import sky.codec.CallbackData;

public interface SkyDataListener {

    void onSkyData(CallbackData data);
}
