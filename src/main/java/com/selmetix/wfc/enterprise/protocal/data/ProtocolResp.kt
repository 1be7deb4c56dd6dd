/*
 * Response model whose data carries the URL and version of an agreement file and of a privacy
 * file, either of which may be null.
 */
package com.selmetix.wfc.enterprise.protocal.data

import com.selmetix.wfc.enterprise.models.BaseResp
import com.selmetix.wfc.enterprise.models.IData

class ProtocolResp : BaseResp<ProtocolResp.DataBean>() {
    class DataBean : IData {

        var agreementFile: VerBean? = null
        var privacyFile: VerBean? = null
    }

    class VerBean : IData {
        var url: String? = null
        var version: String? = null
    }
}
