/*
 * Service contract through which a push click jump factory is registered.
 */
package com.selmetix.init.jump.push;

import com.selmetix.init.config.IService;

/**
 * 注册订阅返回点击跳转
 */
public interface IJumpPushAgreement extends IService {

    void register(PushJumpFactory jumpFactory);

}
