package com.selmetix.sky.protocol.impl;

import com.selmetix.sky.protocol.annotation.SerialUnit;
import com.selmetix.sky.protocol.annotation.SerialUnits;
import com.selmetix.sky.protocol.interf.SkySerialList;

import java.util.ArrayList;

/**
 * 只含一个列表的应答
 */
public class BaseWMMSkyListData<T> implements SkySerialList {
    @SerialUnits(@SerialUnit(0))
    public ArrayList<T> list;

    public ArrayList<T> getList() {
        return list;
    }
}
