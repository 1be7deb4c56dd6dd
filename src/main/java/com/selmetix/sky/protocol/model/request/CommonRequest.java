package com.selmetix.sky.protocol.model.request;

import com.selmetix.sky.protocol.model.IntegerToken;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * BaseBo 记下的一次业务调用（同一对象、同一方法、同样参数视为同一请求）
 */
public class CommonRequest {
    private final Object target;
    private final Method method;
    private final IntegerToken token;
    private final Object[] args;
    private long sendTime;
    private long receiveTime;

    public CommonRequest(Object target, Method method, IntegerToken token, Object[] args) {
        this.target = target;
        this.method = method;
        this.token = token;
        this.args = args;
    }

    public IntegerToken getToken() {
        return token;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CommonRequest)) {
            return false;
        }
        CommonRequest other = (CommonRequest) o;
        return target == other.target && method.equals(other.method) && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return method.hashCode() * 31 + Arrays.hashCode(args);
    }
}
