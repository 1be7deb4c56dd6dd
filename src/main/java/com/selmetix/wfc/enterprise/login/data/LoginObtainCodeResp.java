/*
 * Response model whose data part carries a single success flag, with the common error, state and
 * paging fields inherited from BaseResp.
 */
package com.selmetix.wfc.enterprise.login.data;

import com.selmetix.wfc.enterprise.models.BaseResp;
import com.selmetix.wfc.enterprise.models.IData;

public class LoginObtainCodeResp extends BaseResp<LoginObtainCodeResp.DataBean> {

    public static class DataBean implements IData {

        private boolean isSucceed;

        public boolean isIsSucceed() {
            return isSucceed;
        }

        public void setIsSucceed(boolean isSucceed) {
            this.isSucceed = isSucceed;
        }
    }
}
