/*
 * Update-check response whose data holds one AndroidBean and one IosBean. DataBean is an inner,
 * non-static class, so creating it needs an enclosing EnterpriseUpdateResp instance.
 */
package com.selmetix.wfc.enterprise.models;

public class EnterpriseUpdateResp extends BaseResp<EnterpriseUpdateResp.DataBean> {

    public class DataBean implements IData {
        private AndroidBean android;
        private IosBean ios;

        public AndroidBean getAndroid() {
            return android;
        }

        public IosBean getIos() {
            return ios;
        }

        public void setAndroid(AndroidBean android) {
            this.android = android;
        }

        public void setIos(IosBean ios) {
            this.ios = ios;
        }
    }
}
