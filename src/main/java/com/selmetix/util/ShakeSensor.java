/*
 * Turns three-axis sensor readings into shake callbacks. Each event at least 80 ms after the last
 * accepted one is compared with the previous x, y and z values. The length of that change, divided
 * by the elapsed milliseconds and multiplied by 10000, is tested against 3500. On a hit it calls
 * listener.onShake and vibrates for 500 ms, then stores the new readings as the next baseline.
 */
package com.selmetix.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Vibrator;

public class ShakeSensor implements SensorEventListener {

    // 定义变量
    public float lastX;
    public float lastY;
    public float lastZ;
    public float currentX;
    public float currentZ;
    public float currentY;
    public long currentTime;
    public float deltaX;
    public float deltaY;
    public float deltaZ;
    public long timeInterval;
    public long lastEventTime;
    public Vibrator vibrator;
    /**
     * The constructor sets neither listener nor vibrator, so both must be assigned before an event
     * passes the threshold.
     */
    public ShakeListener listener;

    public ShakeSensor(Context context) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 可接受的时间间隔（单位：毫秒）
        int acceptInterval = 80;
        // 可接受的当前与过往的差值
        int accpetDifferentialMin = 3500;
        // 获取系统时钟的时间（当前时间）
        currentTime = System.currentTimeMillis();
        // 时间差
        timeInterval = (currentTime - lastEventTime);

        // 两次记录感应器的变化不得少于80毫秒
        if (timeInterval < acceptInterval) {
            // Dropped events leave the baseline unchanged, so the next accepted event measures
            // change across the whole gap.
            return;
        }
        // 记录本次事件发生时的系统时间，用于和下次使用时的系统时间做比较
        lastEventTime = currentTime;
        deltaX = 0;
        deltaY = 0;
        deltaZ = 0;

        // 获取当期的三个方向x,y,z的值
        currentX = event.values[0];
        currentY = event.values[1];
        currentZ = event.values[2];
        // For example, a change of (3, 4, 0) over 100 ms gives 5 / 100 * 10000 = 500, below 3500,
        // while a change of length 30 over 80 ms gives 3750 and fires. On the first event
        // lastEventTime is 0, so the huge interval keeps the speed near zero.
        deltaX = currentX - lastX;
        deltaY = currentY - lastY;
        deltaZ = currentZ - lastZ;

        // 计算一次运动的速度（近似）
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * 10000;

        // 速度达到设定值就触发
        if (speed >= accpetDifferentialMin) {

			/*
             * 当满足条件的时候，我们需要做什么？
			 * 1、首先是回调传入的接口
			 * 2、我们需要让手机震动一下
			 */
            listener.onShake();
            vibrator.vibrate(500);

        }

        // 处理完成之后，将当前的数据保存到last中
        lastX = currentX;
        lastY = currentY;
        lastZ = currentZ;
        currentX = 0;
        currentY = 0;
        currentZ = 0;
    }

    public interface ShakeListener {
        /**
         * 手机摇晃
         */
        void onShake();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
