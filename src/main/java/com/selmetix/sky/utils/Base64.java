package com.selmetix.sky.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 编解码，交给 java.util.Base64。
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
    }
}
