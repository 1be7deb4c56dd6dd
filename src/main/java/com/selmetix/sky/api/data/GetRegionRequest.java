/*
 * Builds a request whose 4-byte body is the user ID and whose command code joins a fixed
 * application class and command ID.
 */
package com.selmetix.sky.api.data;

import sky.protocol.codec.PacketStream;

import java.io.IOException;

public class GetRegionRequest extends SkyMessage {
    private static final int APPCLASS = 1005;
    private static final int COMMANDID = 0x271;


    private int userID = 0;

    @Override
    public byte[] getBodyBytes() {
        // The boolean from serializeBodyInner is ignored, so a failed write still returns an array
        // of the full body length.
        byte[] body = new byte[getBodySizeInner()];
        serializeBodyInner(body, 0, getBodySizeInner());
        return body;
    }

    private int getBodySizeInner() {
        return 4;
    }

    private boolean serializeBodyInner(byte[] buffer, int offset, int maxLen) {
        PacketStream ps = new PacketStream(buffer, offset, maxLen, true);
        try {
            ps.writeInt(userID);
            ps.copyToBuffer();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            ps.close();
        }
        return true;
    }

    public GetRegionRequest(int userId) {
        this.userID = userId;
    }

    @Override
    public Message replicate() {
        GetRegionRequest getIconReq = new GetRegionRequest(userID);
        super.copyTo(getIconReq);
        return getIconReq;
    }

    @Override
    public void doMakeRequest() {
        super.doMakeRequest();
        // The class sits from bit 20 up and the ID below it: (1005 << 20) + 0x271 = 1053818880 +
        // 625 = 1053819505. This runs after super.doMakeRequest(), so it replaces any command the
        // base step set.
        setCommand((APPCLASS << 20) + COMMANDID);
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int mUserID) {
        this.userID = mUserID;
    }
}
