/*
 * Decodes a login reply into AuthData. unSerializeBody reads a little-endian int status and, only
 * for statuses 0 and 28 with a nonzero presence byte, walks a fixed sequence: session id, server
 * time, optional user info, optional account manager info, upgrade and activation settings, then
 * three counted lists of servers, products and partners. The server time is also handed to the
 * DateFormats singleton, which formats the date and time strings. Each string is a little-endian
 * short length followed by UTF-8 bytes, and because every field is read in order, moving or
 * dropping one read shifts all that follow.
 */
package com.selmetix.sky.api.protocol.response;

import com.selmetix.sky.api.data.AuthData;
import com.selmetix.sky.api.data.SkyMessage;

import sky.protocol.codec.PacketStream;
import app.util.DateFormats;

/**
 * Login session authentication 响应
 */

public class LoginResponse extends SkyMessage {

    /**
     * 登录状态
     * 为 0 或 28 时读取认证数据
     */
    private int loginStatus;

    /**
     * 登陆成功的验证通过Sessionid
     */
    private String sessionId;

    /**
     * Keeps its prior value (null on a fresh instance) unless the status is 0 or 28 and the
     * presence byte is nonzero.
     */
    private AuthData data;


    public AuthData getAuthdata() {
        return data;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 反序列化包体
     */
    @Override
    public boolean unSerializeBody(byte[] body, int offset, int length) {
        boolean success = false;

        PacketStream ps = new PacketStream(body, offset, length, false);
        try {

            loginStatus = ps.readIntLittleEndian();
            // Any other status reads nothing further and still returns success with no auth data.
            if ((loginStatus == 0) || (loginStatus == 28)) {
                byte hasData = ps.readByte();
                if (hasData != (byte) 0) {

                    data = new AuthData();
                    sessionId = ps.readUtf8String(ps.readShortLittleEndian());
                    // The session id is kept both on this response and inside data.
                    data.sessionId = this.sessionId;
                    long serverTime = ps.readLong();
                    // The value is stored in the DateFormats singleton and then formatted into
                    // separate date and time strings.
                    DateFormats.getInstance().setServerTime(serverTime);

                    data.date = DateFormats.getInstance().formatDate(serverTime);
                    data.time = DateFormats.getInstance().formatTime(serverTime);

                    byte userInfoByte = ps.readByte();
                    // A zero byte skips the whole user block, so the reader moves straight on to
                    // the account manager flag.
                    if (userInfoByte != (byte) 0) {
                        data.AccountStatus = ps.readIntLittleEndian();
                        data.RemainDays = ps.readIntLittleEndian();
                        data.UserPass = ps.readUtf8String(ps.readShortLittleEndian());
                        data.IsExperience = ps.readByte();
                        data.otherInfo = ps.readUtf8String(ps.readShortLittleEndian());
                        data.UserID = ps.readIntLittleEndian();
                        data.AccountID = ps.readIntLittleEndian();

                        data.loginName = ps.readUtf8String(ps.readShortLittleEndian());
                        data.UserName = ps.readUtf8String(ps.readShortLittleEndian());
                        data.CompanyName = ps.readUtf8String(ps.readShortLittleEndian());
                        data.UserEmail = ps.readUtf8String(ps.readShortLittleEndian());
                        data.UserPhone = ps.readUtf8String(ps.readShortLittleEndian());
                        data.DiskID = ps.readUtf8String(ps.readShortLittleEndian());
                        data.BindingType = ps.readIntLittleEndian();

                    }

                    byte amByte = ps.readByte();
                    // Same presence-flag pattern: the five strings follow only when this byte is
                    // nonzero.
                    if (amByte != 0) {
                        data.AMInfo.AMID = ps.readUtf8String(ps.readShortLittleEndian());
                        data.AMInfo.Name = ps.readUtf8String(ps.readShortLittleEndian());
                        data.AMInfo.Phone = ps.readUtf8String(ps.readShortLittleEndian());
                        data.AMInfo.Mobile = ps.readUtf8String(ps.readShortLittleEndian());
                        data.AMInfo.Email = ps.readUtf8String(ps.readShortLittleEndian());
                    }

                    // The upgrade and activation fields have no presence flag and are read
                    // whenever data exists.
                    data.UpgradeInfo.IsForceUpgrade = ps.readByte() != 0;
                    data.UpgradeInfo.IsLocalUpgrade = ps.readByte() != 0;
                    data.UpgradeInfo.LocalUpgradeServerName = ps.readUtf8String(ps.readShortLittleEndian());
                    data.UpgradeInfo.RemoteUpgradeServerName = ps.readUtf8String(ps.readShortLittleEndian());

                    data.ActivationInfo.IsNeedActivation = (byte) ps.readByte() != (byte) 0;
                    data.ActivationInfo.ActivationMode = ps.readIntLittleEndian();
                    data.ActivationInfo.ActivationRemainDays = ps.readIntLittleEndian();


                    short serverSize = ps.readShortLittleEndian(); // 服务器数量
                    // Each entry starts with its own presence byte. An entry whose byte is zero
                    // consumes only that byte, and its node from getServerNode is not added to
                    // ServerNodes, so a count of 2 with bytes 1 and 0 adds one node.
                    for (int i = 0; i < serverSize; i++) {
                        AuthData.AuthServerNodeInfo serverNode = data.getServerNode();
                        if (ps.readByte() != 0) {
                            serverNode.ServerName = ps.readUtf8String(ps.readShortLittleEndian());
                            serverNode.Address = ps.readUtf8String(ps.readShortLittleEndian());
                            serverNode.Port = ps.readIntLittleEndian();
                            data.ServerNodes.add(serverNode);
                        }
                    }

                    short productSize = ps.readShortLittleEndian(); // 产品数量
                    // Products follow the same flag rule, each present entry holding an int ID,
                    // two names, and int begin and end dates.
                    for (int i = 0; i < productSize; i++) {
                        AuthData.AuthProductInfo productInfo = data.getProductInfo();
                        if ((byte) ps.readByte() != (byte) 0) {
                            productInfo.ProductID = ps.readIntLittleEndian();
                            productInfo.ProductNameEN = ps.readUtf8String(ps.readShortLittleEndian());
                            productInfo.ProductNameCN = ps.readUtf8String(ps.readShortLittleEndian());
                            productInfo.BeginDate = ps.readIntLittleEndian();
                            productInfo.EndDate = ps.readIntLittleEndian();
                            data.Products.add(productInfo);
                        }
                    }

                    short partnerSize = ps.readShortLittleEndian(); // 源头渠道数量
                    // Partners use the same rule, with two strings per present entry.
                    for (int i = 0; i < partnerSize; i++) {
                        AuthData.AuthPartnerInfo parterInfo = data.getParterInfo();
                        if (ps.readByte() != 0) {
                            parterInfo.Name = ps.readUtf8String(ps.readShortLittleEndian());
                            parterInfo.AuthData = ps.readUtf8String(ps.readShortLittleEndian());
                            data.Partners.add(parterInfo);
                        }
                    }
                }
            }
            // Reached only when every read in the chosen branch succeeded; an exception is caught
            // silently, returning false with data possibly half filled.
            success = true;
        } catch (Exception e) {
        } finally {
            ps.close();
        }

        return success;
    }
}
