package app.sky.listener;

public interface SkyResultListener extends SkyDataListener {
    void onSkyResult(int code, int cost);
}
