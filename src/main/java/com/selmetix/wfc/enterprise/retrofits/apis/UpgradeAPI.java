/*
 * Declares the update endpoints: an update-info query sent with three version and terminal
 * parameters, and a raw file download. Both return RxJava Observables.
 */
package com.selmetix.wfc.enterprise.retrofits.apis;

import com.selmetix.wfc.enterprise.models.EnterpriseUpdateResp;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface UpgradeAPI {
    @GET("update/info/app")
    Observable<EnterpriseUpdateResp> checkUpgrade(@Query("localNativeVer")String localNativeVer,
                                                  @Query("localWebVer")String localWebVer,
                                                  @Query("terminalType")String terminalType);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
