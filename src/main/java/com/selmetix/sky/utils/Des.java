package com.selmetix.sky.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 单块 DES（ECB，无填充），交给 javax.crypto。DesUtils 用它处理报文最后 8 字节。
 */
public class Des {

    private final SecretKeySpec key;

    public Des(byte[] keyArgs) {
        byte[] keyBytes = new byte[8];
        System.arraycopy(keyArgs, 0, keyBytes, 0, Math.min(8, keyArgs.length));
        this.key = new SecretKeySpec(keyBytes, "DES");
    }

    /**
     * @param data 数据，不足 8 字节整倍时尾部补 0
     * @param mode 1 加密，0 解密
     */
    public byte[] DesEncrypt(byte[] data, int mode) throws Exception {
        int len = (data.length + 7) / 8 * 8;
        if (len == 0) {
            len = 8;
        }
        byte[] block = new byte[len];
        System.arraycopy(data, 0, block, 0, data.length);
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(block);
    }
}
