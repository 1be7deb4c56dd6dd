/*
 * Response with four boxed Boolean flags, which stay null rather than false when never set.
 */
package com.selmetix.wfc.enterprise.models;

public class TokenOverdueJsonBean extends BaseResp<TokenOverdueJsonBean.DataBean> {


    public static class DataBean implements IData {

        public Boolean GelBs;
        public Boolean GelEp;
        public Boolean GelSvip;
        public Boolean GelVip;
    }
}
