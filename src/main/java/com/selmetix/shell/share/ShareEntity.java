/*
 * Plain holder of share parameters: target platform, content type, texts, thumbnail, links, scene
 * and attachments, with int constants for the codes those fields take.
 */
package com.selmetix.shell.share;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ShareEntity {
    /**
     * Source retention means the annotation only lets lint flag platform values other than 0 to 2;
     * nothing checks them at run time.
     */
    @IntDef({PLATFORM_WX, PLATFORM_QQ, PLATFORM_WB})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Platform {
    }

    public static final int PLATFORM_WX = 0;
    public static final int PLATFORM_QQ = 1;
    public static final int PLATFORM_WB = 2;

    /**
     * Defaults to PLATFORM_WX when not set.
     */
    @Platform
    public int platform = PLATFORM_WX;
    /**
     * Codes 0 to 5 match TYPE0 to TYPE5 in order; an unset field is 0, text sharing.
     */
    public int type;//分享内容类型{ 0：为文本分享，1：为单图分享，2：为多图分享 3:为音乐 ,4为高清wap单图分享 ,5为高清单图分享}
    public static final int TYPE0 = 0;
    public static final int TYPE1 = 1;
    public static final int TYPE2 = 2;
    public static final int TYPE3 = 3;
    public static final int TYPE4 = 4;
    public static final int TYPE5 = 5;

    public String title;//[必填]分享主题
    public String content;//分享内容
    public String thumb;//小图Base64
    public String thumburl;
    public String callBack;
    public String url1;
    public String url2;
    public int scene;//0：微信好友 1:微信朋友圈
    public static final int SCENE0 = 0;
    public static final int SCENE1 = 1;
    public static final int SCENE2 = 2;
    public String[] attachments;

    public String description;
    public String username;
}
