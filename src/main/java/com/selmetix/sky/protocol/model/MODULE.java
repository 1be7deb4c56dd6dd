package com.selmetix.sky.protocol.model;

/**
 * 业务模块，按业务接口（IBaseBo 的子接口）区分
 */
public enum MODULE {
    CATEGORY("ICategory"),
    TRADE("ITrade"),
    SKY_DATA("IGetSkyDataBo"),
    COMMON("");

    private final String ifcName;

    MODULE(String ifcName) {
        this.ifcName = ifcName;
    }

    /** 业务接口所属的模块 */
    public static MODULE registerModule(Class<?> ifcClazz) {
        for (MODULE module : values()) {
            if (module.ifcName.equals(ifcClazz.getSimpleName())) {
                return module;
            }
        }
        return COMMON;
    }
}
