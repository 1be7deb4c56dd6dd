/*
 * Declares the trading-time query that TradeTimeBo implements: codes go in, an IntegerToken is
 * returned, and TradeTimeResponse results reach the listener.
 */
package com.selmetix.sky.business.fairy;

import com.selmetix.sky.protocol.impl.BaseRequestObjectListener;
import com.selmetix.sky.protocol.interf.IBaseBo;
import com.selmetix.sky.protocol.model.IntegerToken;

public interface ITrade extends IBaseBo {
    IntegerToken queryT(String[] windCode, BaseRequestObjectListener<TradeTimeResponse> listener);
}
