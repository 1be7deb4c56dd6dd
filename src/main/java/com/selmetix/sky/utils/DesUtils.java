/*
 * Encrypts and decrypts byte arrays with a block cipher keyed from the first eight bytes of a
 * caller-supplied array, and converts between bytes and hex text. The constructor or setKey builds
 * the key. getDesHolder then gives each thread its own DesHolder with ready encrypt and decrypt
 * Cipher objects and a Des instance. encrypt pads to a multiple of eight, runs the cipher, then
 * overwrites the last 8-byte block with Des output over the clear tail; decrypt reverses this.
 * release drops the calling thread's holder.
 */
package com.selmetix.sky.utils;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils {
    private static final String strDefaultKey = "DEFAULT_KEY_PLACEHOLDER";

    private volatile byte[] keyArgs;

    private final byte[] paddingBytes = new byte[]{
            (byte) (219 & 255), (byte) (241 & 255), 76, (byte) (189 & 255),
            41, (byte) (163 & 255), 15, 12
    };

    /**
     * The transformation string passed to Cipher.getInstance for both directions.
     */
    private final String cipherMode = new String(Base64.decode("REVTL0VDQi9Ob1BhZGRpbmc="), StandardCharsets.UTF_8);

    /**
     * Caches Cipher objects per thread, so concurrent callers of one DesUtils never share a Cipher
     * instance.
     */
    private final ThreadLocal<DesHolder> desHolderThreadLocal = new ThreadLocal<>();

    private volatile Key key;

    public DesUtils(byte[] arg) throws Exception {
        if (null == this.key) {
            this.key = getKey(arg);
        }
        this.keyArgs = arg;
    }

    /**
     * Produces lowercase hex, two characters per byte: -1 becomes 255 and then "ff", and 10
     * becomes "0a".
     */
    public static String byteArr2HexStr(byte[] buf) throws Exception {
        int bylen = buf.length; // 取出字节数组长度
        StringBuilder sb = new StringBuilder(bylen * 2); // 创建字符串缓冲区，容量为字节数组长度的2倍
        for (int i = 0; i < buf.length; i++) { // 循环处理输入字节数组中的每个字节
            int sint = buf[i]; // 取出字节数组中的元素并转换为int型
            while (sint < 0) { // 对负数进行处理，得到相应的正数
                sint += 256;
            }
            if (sint < 16) { // 小于0x10时前面补0
                sb.append("0");
            }
            sb.append(Integer.toString(sint, 16)); // 将sint转换为相应的16进制表示
        }
        return sb.toString();
    }

    /**
     * Same lowercase output as byteArr2HexStr, but a null or empty array returns null instead of
     * "".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src != null && src.length > 0) {
            for (byte b : src) {
                int v = b & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }
        return null;
    }

    /**
     * Yields -1 for any character outside the uppercase digit set.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    private DesHolder getDesHolder() throws Exception {
        DesHolder holder = this.desHolderThreadLocal.get();
        // The check is by reference, so after setKey every thread rebuilds its holder on its next
        // call.
        if (null == holder || holder.key != this.key) {
            holder = new DesHolder(this.keyArgs, this.cipherMode, this.key);
            this.desHolderThreadLocal.set(holder);
        }
        return holder;
    }

    private Key getKey(byte[] arrBTmp) throws Exception {
        byte[] arrB = new byte[8];
        // Shorter keys are zero-filled and longer ones truncated: a 5-byte array leaves bytes 5 to
        // 7 as zero.
        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
            arrB[i] = arrBTmp[i];
        }
        return new SecretKeySpec(arrB, "DES");
    }

    public static byte[] hexStr2ByteArr(String strIn) throws Exception {
        byte[] arrB = strIn.getBytes();
        int iLen = arrB.length;
        byte[] arrOut = new byte[iLen / 2]; // 两个字符表示一个字节，所以字节数组长度是字符串长度除以2
        for (int i = 0; i < iLen; i = i + 2) {
            String strTmp = new String(arrB, i, 2);
            // Each two-character slice goes to NumberUtils.valueOfInteger with radix 16 and is
            // narrowed to a byte; an odd-length string makes the last slice reach past the end.
            arrOut[i / 2] = (byte) NumberUtils.valueOfInteger(strTmp, 16);
        }
        return arrOut;
    }

    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || "".equals(hexString)) {
            return null;
        }
        // Uppercasing lets lowercase input match charToByte; an odd trailing character is dropped
        // by the division.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    public byte[] decrypt(byte[] srcBuffer) throws Exception {
        byte[] tmpBuffer = new byte[8];
        // The input must hold at least eight bytes. Its last block is saved and then replaced in
        // place by paddingBytes, so the caller's array is changed.
        System.arraycopy(srcBuffer, srcBuffer.length - 8, tmpBuffer, 0, 8);
        System.arraycopy(this.paddingBytes, 0, srcBuffer, srcBuffer.length - 8, 8);
        byte[] encode = getDesHolder().decryptCipher.doFinal(srcBuffer);

        byte[] tmpBuffer2 = getDesHolder().des.DesEncrypt(tmpBuffer, 0);
        byte[] result = new byte[encode.length];
        System.arraycopy(encode, 0, result, 0, encode.length);
        // The cipher output's final block is replaced by Des output for the saved block; padding
        // is not stripped here.
        System.arraycopy(tmpBuffer2, 0, result, encode.length - 8, tmpBuffer2.length);

        return result;
    }

    public byte[] encrypt(byte[] clearBuffer) throws Exception {
        // Always adds 1 to 8 bytes: a 13-byte input gets 3 bytes (value 3, 0, 0), and a 16-byte
        // input gets a full extra block.
        int paddingNumLen = 8 - clearBuffer.length % 8;
        byte paddingNum = (byte) (paddingNumLen);
        byte[] tmpBuffer = new byte[paddingNumLen + clearBuffer.length];
        System.arraycopy(clearBuffer, 0, tmpBuffer, 0, clearBuffer.length);

        for (int i = clearBuffer.length; i < tmpBuffer.length; i++) {
            if (i == clearBuffer.length) {
                tmpBuffer[i] = paddingNum;
                continue;
            }
            tmpBuffer[i] = 0;
        }

        // Encrypt data
        byte[] encode = getDesHolder().encryptCipher.doFinal(tmpBuffer);

        // With 13 bytes, paddingNum is 3, so the last 5 clear bytes go through Des mode 1. With 16
        // bytes, paddingNum is 8, so this becomes 8. An empty input makes the copy start at -8 and
        // throw.
        int paddingByte = 8 - paddingNum;
        if (paddingByte == 0) {
            paddingByte = 8;
        }

        if (paddingByte > 0) {
            byte[] tmpBuffer2 = new byte[paddingByte];
            System.arraycopy(clearBuffer, clearBuffer.length - paddingByte, tmpBuffer2, 0, paddingByte);
            // Encrypt the rest data
            tmpBuffer2 = getDesHolder().des.DesEncrypt(tmpBuffer2, 1);
            // The final 8 bytes of the Des output overwrite the cipher's last block.
            System.arraycopy(tmpBuffer2, tmpBuffer2.length - 8, encode, encode.length - 8, 8);
        }
        return encode;
    }

    public void release() {
        this.desHolderThreadLocal.remove();
    }

    /**
     * keyArgs and key are written separately; holders pick up both once the key reference changes.
     */
    public void setKey(byte[] aKey) throws Exception {
        this.keyArgs = aKey;
        this.key = getKey(aKey);
    }

    public static class DesHolder {

        public Des des;

        public Cipher encryptCipher;

        public Cipher decryptCipher;

        private final Key key;

        public DesHolder(byte[] keyArgs, String cipherMode, Key key) throws Exception {
            this.key = key;
            des = new Des(keyArgs);

            // Encrypt
            encryptCipher = Cipher.getInstance(cipherMode);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);

            // Decrypt
            decryptCipher = Cipher.getInstance(cipherMode);
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
        }

    }
}
