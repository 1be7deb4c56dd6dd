/*
 * Marker interface with no methods; it only gives implementers the IData type.
 */
package com.selmetix.init.config;

import com.selmetix.init.iface.IData;

public interface ConfigNotifyListener extends IData {

}
