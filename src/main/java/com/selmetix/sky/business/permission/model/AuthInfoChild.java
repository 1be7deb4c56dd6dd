/*
 * One product entry in an AuthInfo grid, with its buy flag, product identifiers and permission
 * package.
 */
package com.selmetix.sky.business.permission.model;

import com.selmetix.init.iface.IData;

public class AuthInfoChild implements IData {
    /**
     * 目前的canBuy: Y表示能购买, N表示不能
     */
   public String canBuy;

    public String productID;

    public String suffix;
    public String productCode;
    public String permissionPackage;
}
