/*
 * Holds one server endpoint entry, filled from JSON by the fastjson field names, with address,
 * port, ISP, display names, session and flags. Helper methods classify the address. It is IPv6
 * when splitting on ':' gives more than two parts and IPv4 otherwise, and a domain server when the
 * lowercased ip contains "com". isSameObj matches entries on ip, port and isp only, and toString
 * shows just the last four characters of the session.
 */
package com.selmetix.init.config;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.selmetix.init.iface.IData;

import app.util.ParseUtils;

import app.util.StringUtils;

public class SkyServerBlock implements IData {
    private static final String DOMAIN_FLAG = "com";

    @JSONField(name = "id")
    public int id;
    @JSONField(name = "isp")
    public int isp;
    @JSONField(name = "ip")
    public String ip;
    @JSONField(name = "port")
    public int port;
    @JSONField(name = "cnName")
    private String cnName;
    @JSONField(name = "enName")
    private String enName;
    @JSONField(name = "createTime")
    public long createTime;
    @JSONField(name = "reserve")
    private boolean reserve;
    @JSONField(name = "fatherNode")
   private String fatherNode;
    @JSONField(name = "siteFlag")
    private String siteFlag;
    /**
     * Defaults to true when the JSON leaves the field out.
     */
    @JSONField(name = "enable")
    public boolean enable = true;
    @JSONField(name = "session")
    private String session;
    @JSONField(name = "webServer")
    public String webServer;

    public SkyServerBlock() {
    }

    public SkyServerBlock(String ip, int port, int isp) {
        this.ip = ip;
        this.port = port;
        this.isp = isp;
    }
    public boolean isIpv6() {
        return ip != null && ip.split(":").length > 2;
    }

    public boolean isIpv4() {
        // A null ip is neither IPv4 nor IPv6.
        return ip != null && ip.split(":").length <= 2;
    }

    public String getSession() {
        return session;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsp() {
        return isp;
    }

    public void setIsp(int isp) {
        this.isp = isp;
    }

    public boolean isReserve() {
        return reserve;
    }

    public void setReserve(boolean reserve) {
        this.reserve = reserve;
    }

    public String getFatherNode() {
        return fatherNode;
    }

    public void setFatherNode(String fatherNode) {
        this.fatherNode = fatherNode;
    }

    public boolean isSameObj(SkyServerBlock block) {
        if(block == null ) {
            return false;
        }
        // id, names, session and flags are ignored, so entries that differ only there count as the
        // same.
        return StringUtils.isEqual(ip, block.ip) && port == block.port && isp == block.isp;
    }

    public String getSiteFlag() {
        return siteFlag;
    }

    public void setSiteFlag(String siteFlag) {
        // A null flag is ignored, keeping the current value.
        if (siteFlag != null) {
            this.siteFlag = siteFlag;
        }
    }

    public boolean isDomainServer() {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        // A substring match, so a name with those three letters anywhere in it counts.
        return ip.toLowerCase().contains(DOMAIN_FLAG);
    }

    @Override
    public String toString() {
        // isIpV4 is computed on each call; cnName and webServer are not shown.
        return "SkyServerBlock{" +
                "id=" + id +
                ", isp=" + isp +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", isIpV4=" + isIpv4() +
                ", enName='" + enName + '\'' +
                ", createTime=" + createTime +
                ", reserve=" + reserve +
                ", fatherNode='" + fatherNode + '\'' +
                ", siteFlag=" + siteFlag +
                ", sid=" + ParseUtils.lastChars(session, 4) +
                '}';
    }
}
