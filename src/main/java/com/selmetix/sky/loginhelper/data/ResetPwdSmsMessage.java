/*
 * Request with an account id, a ticket and a send type defaulting to 1 at SerialUnit indexes 0 to
 * 2. The ticket is set verbatim by the deprecated setter or combined by setVerifyTicket.
 */
package com.selmetix.sky.loginhelper.data;

import com.selmetix.init.iface.IData;
import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SelfDefineStruct;
import com.selmetix.sky.protocol.interf.SkySerialList;

public class ResetPwdSmsMessage implements IData, SkySerialList,SelfDefineStruct {
    @SerialUnits(@SerialUnit(0))
    public long accountId;
    @SerialUnits(@SerialUnit(1))
    public String ticket;
    @SerialUnits(@SerialUnit(2))
    public int sendVerifyType = 1;

    public String getTicket() {
        return ticket;
    }

    @Deprecated
    public void setNoVerifyTicket(String ticket){
        this.ticket = ticket;
    }

    // 票据与密码票据以 "$$" 拼接
    public void setVerifyTicket(String ticket, String pwdTicket){
        // For ticket "a" and pwdTicket "b" the stored value is "a$$b"; a null argument is joined
        // as the text null.
        this.ticket = ticket + "$$" + pwdTicket;
    }

    @Override
    public boolean isFromProtocal() {
        return true;
    }
}
