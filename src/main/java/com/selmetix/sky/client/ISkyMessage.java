package com.selmetix.sky.client;

/**
 * 原生 SkyClient（JSkyWarper）收发的消息
 */
public interface ISkyMessage {

    byte getAlgorithCode();

    short getAppClassID();

    int getCommandValue();

    CommandVersion getCommandVer();

    ErrInfomation getErrInfo();

    byte[] getMsgBody();

    SkyHeader getSkyHeader();

    boolean isErrMsg();

    void setCommand(short appclass, int command);

    void setCommandVersion(CommandVersion ver);

    void setMsgBody(byte[] msgbody);

    void setNeedDes();

    void setNeedZip();

    /** 命令版本号：高4位主版本，低4位次版本 */
    class CommandVersion {
        private byte verID;

        public CommandVersion(byte major, byte minor) {
            this.verID = (byte) ((major << 4) | (minor & 0x0F));
        }

        public byte getVerID() {
            return verID;
        }

        public void setVerID(byte verID) {
            this.verID = verID;
        }
    }

    /** 应答中的错误码和错误信息 */
    class ErrInfomation {
        private final short errCode;
        private final String errInfo;

        public ErrInfomation(short errCode, String errInfo) {
            this.errCode = errCode;
            this.errInfo = errInfo;
        }

        public short getErrCode() {
            return errCode;
        }

        public String getErrInfo() {
            return errInfo;
        }
    }
}
