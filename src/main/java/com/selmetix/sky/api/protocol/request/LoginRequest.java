/*
 * Builds the login body: a one-byte flag, the login name and password strings, two ints for login
 * mode and ISP type, then eight more length-prefixed strings from terminalType to otherInfo.
 * getBodyBytes sizes the array with getBodySizeInner and fills it with serializeBodyInner, so both
 * follow the same field order. The disk id is read from DeviceId's cache when the object is built
 * and again in doMakeRequest. replicate copies every field onto a new instance after the base
 * copy.
 */
package com.selmetix.sky.api.protocol.request;

import com.selmetix.sky.api.SkyInitApi;
import com.selmetix.sky.api.data.Message;
import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;
import app.device.DeviceId;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class LoginRequest extends SkyMessage {

    /**
     * Defaults to -1, written as the single byte 0xFF unless setObjectExist changes it.
     */
    private byte objectExist = -1;

    private String loginName;

    private String passwordMD5;

    private int loginMode;

    private int ISPType;

    private String terminalType;

    private String version;

    /**
     * Filled at construction, so building a LoginRequest needs SkyInitApi.INSTANCE to supply a
     * context; doMakeRequest reads the value again.
     */
    private String diskID = getDiskId();

    private String diskSN;

    private String cpuID;

    private String computerName;

    private String osUserName;

    private String otherInfo;

    public LoginRequest() {
        super();
    }

    private int getBodySizeInner() {
        // The fixed part is one flag byte, two 4-byte ints and ten 2-byte prefixes, 29 in all, and
        // each non-null string adds its UTF-8 length. With loginName "bob", diskID "abcd" and the
        // rest null, the size is 29 + 3 + 4 = 36.
        int bodySize = 1 + 2 + 2 + 4 + 4 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2;

        // Every Java platform must support UTF-8, so the empty catch below is never reached.
        try {
            if (loginName != null)
                bodySize += (loginName.getBytes("UTF-8")).length;
            if (passwordMD5 != null)
                bodySize += (passwordMD5.getBytes("UTF-8")).length;
            if (terminalType != null)
                bodySize += (terminalType.getBytes("UTF-8")).length;
            if (version != null)
                bodySize += (version.getBytes("UTF-8")).length;
            if (diskID != null)
                bodySize += (diskID.getBytes("UTF-8")).length;
            if (diskSN != null)
                bodySize += (diskSN.getBytes("UTF-8")).length;
            if (cpuID != null)
                bodySize += (cpuID.getBytes("UTF-8")).length;
            if (computerName != null)
                bodySize += (computerName.getBytes("UTF-8")).length;
            if (osUserName != null)
                bodySize += (osUserName.getBytes("UTF-8")).length;
            if (otherInfo != null)
                bodySize += (otherInfo.getBytes("UTF-8")).length;

        } catch (UnsupportedEncodingException e) {

        }

        return bodySize;
    }

    private String getDiskId() {
        // Returns the cached device id for the application context; that value becomes diskID.
        String diskId = DeviceId.getCachedDeviceId(SkyInitApi.INSTANCE.getContext().getApplicationContext());
        return diskId;
    }

    private boolean serializeBodyInner(byte[] buf, int offset, int len) {
        PacketStream stream = new PacketStream(buf, offset, len, true);
        try {
            // The field order here must match the sum in getBodySizeInner. A failed write returns
            // false, and the stream is still closed in finally.
            stream.writeByte(objectExist);
            stream.writeShortPrefixedString(loginName);
            stream.writeShortPrefixedString(passwordMD5);
            stream.writeInt(loginMode);
            stream.writeInt(ISPType);
            stream.writeShortPrefixedString(terminalType);
            stream.writeShortPrefixedString(version);
            stream.writeShortPrefixedString(diskID);
            stream.writeShortPrefixedString(diskSN);
            stream.writeShortPrefixedString(cpuID);
            stream.writeShortPrefixedString(computerName);
            stream.writeShortPrefixedString(osUserName);
            stream.writeShortPrefixedString(otherInfo);
            stream.copyToBuffer();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            stream.close();
        }
        return true;
    }

    @Override
    public void doMakeRequest() {
        super.doMakeRequest();
        // Sets sign-deal type 3 and the command after the base preparation, then reloads diskID
        // from the device cache, so any value given to setDiskID is replaced at this point.
        this.getHeader().setSignDealType(3);
        setCommand(1053819484);
        diskID = getDiskId();
    }

    @Override
    public byte[] getBodyBytes() {
        byte[] body = new byte[this.getBodySizeInner()];
        // The boolean from serializeBodyInner is ignored, so after a failed write the array is
        // still returned, and any bytes not written stay zero.
        this.serializeBodyInner(body, 0, this.getBodySizeInner());
        return body;
    }

    public String getComputerName() {
        return computerName;
    }

    public String getCpuID() {
        return cpuID;
    }

    public String getDiskID() {
        return diskID;
    }

    public String getDiskSN() {
        return diskSN;
    }

    public int getISPType() {
        return ISPType;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getLoginName() {
        return loginName;
    }

    public byte getObjectExist() {
        return objectExist;
    }

    public String getOsUserName() {
        return osUserName;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public String getPasswordMD5() {
        return passwordMD5;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public Message replicate() {
        LoginRequest request = new LoginRequest();
        super.copyTo(request);
        request.setObjectExist(objectExist);
        request.setLoginName(loginName);
        request.setPasswordMD5(passwordMD5);
        request.setLoginMode(loginMode);
        request.setISPType(ISPType);
        request.setTerminalType(terminalType);
        request.setVersion(version);
        // diskID is copied here, but the copy's own doMakeRequest would reload it from the device
        // cache.
        request.setDiskID(diskID);
        request.setDiskSN(diskSN);
        request.setCpuID(cpuID);
        request.setComputerName(computerName);
        request.setOsUserName(osUserName);
        request.setOtherInfo(otherInfo);
        return request;
    }

    public void setComputerName(String computerName) {
        this.computerName = computerName;
    }

    public void setCpuID(String cpuID) {
        this.cpuID = cpuID;
    }

    public void setDiskID(String diskID) {
        this.diskID = diskID;
    }

    public void setDiskSN(String diskSN) {
        this.diskSN = diskSN;
    }

    public void setISPType(int type) {
        ISPType = type;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setObjectExist(byte objectExist) {
        this.objectExist = objectExist;
    }

    public void setOsUserName(String osUserName) {
        this.osUserName = osUserName;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setPasswordMD5(String passwordMD5) {
        this.passwordMD5 = passwordMD5;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
