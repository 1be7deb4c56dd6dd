package com.selmetix.safe;

import com.selmetix.init.iface.IData;

import runtime.annotation.CalledByNative;

import app.diag.SkyLogSender;
import app.diag2.NativeGuard;

public class SkyClientWrapper implements IData {

    static
    {
        NativeGuard.instance.isLoaded();
    }

    public static void initWrapper()
    {
        // i() is native, so it runs only when NativeGuard reports loaded, which avoids
        // UnsatisfiedLinkError.
        if(NativeGuard.instance.isLoaded()) i();
    }

    /**
     * 写日志(加密)
     * @param bytes
     */
    public static native int spr(byte[] bytes);

    /**
     * 获取当前设备序列号
     */
    public static native boolean csp(String sn);

    /**
     * 设置当前设备序列号
     * @param id
     * @param name
     * @param biz
     */
    public static native int scs(long id, String name, int biz);

    /**
     * 设置加密用的公钥和AES密钥
     * @param id
     * @param pub
     * @param aes
     */
    public static native int spm(long id, long pub, int aes);

    /**
     * out of service
     * @param id
     */
    public static native int sos(long id);

    private static native void i();

    /**
     * Called from native code, so its name and signature must not change.
     */
    @CalledByNative
    public static int p(short cmd, int sn, byte[] bytes, int len)
    {
        // A fresh sender is made for each packet, and its result goes straight back to the native
        // caller.
        SkyLogSender sender = new SkyLogSender();

        return sender.sendPacket(cmd, sn ,bytes, len);
    }
    
}
