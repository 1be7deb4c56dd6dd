package com.selmetix.sky;

import com.selmetix.init.config.ConfigNotifyListener;
import com.selmetix.sky.api.data.SkyMessage;

/**
 * 天空日志
 */
public interface ISkyLogger extends ConfigNotifyListener {

    /**
     * 清除所有日志编号
     */
    default void clearRecord() {
    }

    /**
     * 站点切换后更新最新站点
     *
     * @param site 站点
     */
    default void setSite(String site) {
    }

    /**
     * 开始请求时请求相关信息
     *
     * @param reqId      reqId
     * @param start      请求时间
     * @param urlPath    请求接口地址
     * @param appClass   appClass
     * @param commanddid commanddid
     */
    default void recordRequestInfo(int reqId, long start, String urlPath, int appClass, int commanddid) {
    }

    /**
     * 回调相关信息全部回调都记录信息
     *
     * @param response 回调返回结果
     * @param reqId    请求对应id
     */
    default void recordResponseInfo(SkyMessage response, int reqId) {
    }

    /**
     * 登陆成功后传递唯一账户标示到本地,用于组装log路径
     *
     * @param uniqueCode 唯一账户标示
     */
    default void postRecordAfterLogin(String uniqueCode) {
    }

}
