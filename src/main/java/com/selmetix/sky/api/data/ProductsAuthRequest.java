/*
 * Builds a request whose body is the user ID, a product count and each product-right string with a
 * length prefix, and whose command joins a fixed class and ID. getBodySizeInner sizes the array
 * that serializeBodyInner fills, so the two must stay in step.
 */
package com.selmetix.sky.api.data;

import android.text.TextUtils;

import sky.protocol.codec.PacketStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ProductsAuthRequest extends SkyMessage {

    private int appclass = 0x436;
    private int commandId = 0x10FF;

    private final List<String> productRights = new ArrayList<>();

    private int userID = 0;

    @Override
    public byte[] getBodyBytes() {
        byte[] body = new byte[getBodySizeInner()];
        serializeBodyInner(body, 0, getBodySizeInner());
        return body;
    }

    private int getBodySizeInner() {
        // Counts 4 bytes for the user ID, 2 for the count and, for each entry, 2 plus its UTF-8
        // length. For example, ["ab", "中"] gives 4 + 2 + (2 + 2) + (2 + 3) = 15.
        int size = 4;//4个字节用于保存user_id

        try {
            size += 2;//2个字节用于保存产品数量
            if (productRights == null || productRights.size() == 0) {//如果产品集合为空直接返回size = 6
                return size;
            } else {//如果产品集合不为空，每项包含（长度(short)+字符串长度）
                for (int i = 0; i < productRights.size(); i++) {
                    size += 2;
                    byte[] tmpBuf = productRights.get(i).toString().getBytes("UTF-8");
                    size += tmpBuf.length;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return size;
    }

    private boolean serializeBodyInner(byte[] buffer, int offset, int maxLen) {
        PacketStream ps = new PacketStream(buffer, offset, maxLen, true);
        try {
            ps.writeInt(userID);
            if (productRights == null || productRights.size() == 0) {
                ps.writeShort((short) 0);
            } else {
                // The count is cast to short, so it is exact only up to 32767 entries.
                ps.writeShort((short) productRights.size());
                for (int i = 0; i < productRights.size(); i++) {
                    ps.writeShortPrefixedString(productRights.get(i).toString());
                }
            }
            ps.copyToBuffer();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            ps.close();
        }
        return true;
    }

    public ProductsAuthRequest(int userId, List<String> productRights) {
        this.userID = userId;
        // Null or empty rights are skipped. The entries are copied into this object's own list, so
        // later changes to the caller's list do not affect it. A null list throws
        // NullPointerException in this loop.
        for (String right: productRights) {
            if (TextUtils.isEmpty(right)) {
                continue;
            }
            this.productRights.add(right);
        }
    }

    @Override
    public Message replicate() {
        ProductsAuthRequest getIconReq = new ProductsAuthRequest(userID, productRights);
        super.copyTo(getIconReq);
        return getIconReq;
    }

    @Override
    public void doMakeRequest() {
        super.doMakeRequest();
        // (0x436 << 20) + 0x10FF = 1130364928 + 4351 = 1130369279.
        setCommand((appclass << 20) + commandId);
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int mUserID) {
        this.userID = mUserID;
    }
}
