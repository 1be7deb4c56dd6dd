package com.selmetix.sky.utils;

import java.io.UnsupportedEncodingException;

/**
 * 线程等待/唤醒与字节编码的辅助方法（Kotlin 中无法直接调用 Object.wait/notify）。
 * 调用方须已持有对象的锁。
 */
public class Assist {

    public static void wait(Object lock) throws InterruptedException {
        lock.wait();
    }

    public static void wait(Object lock, long timeout) throws InterruptedException {
        lock.wait(timeout);
    }

    public static void notify(Object lock) {
        lock.notify();
    }

    public static void notifyAll(Object lock) {
        lock.notifyAll();
    }

    public static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    /** 字符串按指定编码的字节数 */
    public static int GetBytesLen(String value, String encode) {
        if (value == null) {
            return 0;
        }
        try {
            return value.getBytes(encode).length;
        } catch (UnsupportedEncodingException e) {
            return value.getBytes().length;
        }
    }

    public static String ChangeBytesToGBK(byte[] bytes, String encode) throws UnsupportedEncodingException {
        return ChangeBytesToStringByEncoding(bytes, encode);
    }

    public static String ChangeBytesToStringByEncoding(byte[] bytes, String encode) throws UnsupportedEncodingException {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, encode);
    }
}
