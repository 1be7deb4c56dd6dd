/*
 * Reads server definitions from a compiled Android XML resource into a list of SkyServerBlock
 * objects. A single pull-parser pass records the attributes of each server element in locals. Each
 * skyServer element then turns the values last recorded into a new block and adds its own ip and
 * port. Errors are logged and end the pass, so callers get whatever blocks were built before the
 * error.
 */
package com.selmetix.sky.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selmetix.init.config.SkyServerBlock;
import com.selmetix.sky.api.SkyInitApi;

import app.net.ServerResourceIds;
import app.sky.site.SiteManager;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 从 XML 资源读取服务器
 */

public class SkyServerXmlReader {
    private static final String NODE_SKY_SERVER = "skyServer";
    private static final String NODE_SERVER = "server";
    private static final String ATTR_IP = "ip";
    private static final String ATTR_PORT = "port";
    private static final String ATTR_FLAG = "siteFlag";

    private static final String ATTR_ISP = "isp";
    private static final String ATTR_ID = "id";

    private static final String ATTR_RESERVE = "reserve";
    private static final String ATTR_ENNAME = "enName";
    private static final String ATTR_CNNAME = "cnName";

    /**
     * Parses the resource ServerResourceIds.skyserver_test with the same rules as parserSkyServer.
     */
    public static List<SkyServerBlock> getSkyTestServer(Context context) {
        return parserSkyServer(context, ServerResourceIds.skyserver_test);
    }


    /**
     * Walks the resource given by id once. The returned list is never null, and it is empty if no
     * skyServer element is reached before the end or an error.
     */
    public static List<SkyServerBlock> parserSkyServer(Context context, int id) {
        List<SkyServerBlock> serverBlocks = new ArrayList<>();
        SkyServerBlock currentServerBlock;
        try {
            // XmlPullParserFactory 是生成 XmlPullParser 的工厂类
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // 获取 XmlPullParser 的实例
            XmlPullParser xpp = context.getResources().getXml(id);
            int eventType = xpp.getEventType();

            // These locals outlive each element: a value set by one server element stays in force
            // for every later skyServer element until another server element replaces it. For
            // example, a server with id 3 followed by two skyServer elements gives both blocks id
            // 3.
            int siteId = 0;

            int IPS = 0;
            String ENNAME = "";
            String CNNAME = "";
            boolean RESV = false;
            String SITEFLAG = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only server elements update the pending values, and unknown attribute
                        // names are ignored. The id, isp and reserve attributes are read through
                        // NumberUtils with 0 or false as the default.
                        if (xpp.getName() != null && xpp.getName().equals(NODE_SERVER)) {
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                String attributeName = xpp.getAttributeName(i);
                                switch (attributeName) {
                                    case ATTR_ID:
                                        siteId = NumberUtils.valueOfInteger(xpp.getAttributeValue(i), 0);
                                        break;
                                    case ATTR_ISP:
                                        IPS = NumberUtils.valueOfInteger(xpp.getAttributeValue(i), 0);
                                        break;
                                    case ATTR_ENNAME:
                                        ENNAME = xpp.getAttributeValue(i);
                                        break;
                                    case ATTR_RESERVE:
                                        RESV = NumberUtils.valueOfBoolean(xpp.getAttributeValue(i), false);
                                        break;
                                    case ATTR_FLAG:
                                        SITEFLAG = xpp.getAttributeValue(i);
                                        break;
                                    case ATTR_CNNAME:
                                        CNNAME = xpp.getAttributeValue(i);
                                    default:
                                        break;
                                }
                            }
                        }
                        // A skyServer element takes the pending values, so the server element it
                        // depends on must come earlier in the document.
                        if (xpp.getName() != null && xpp.getName().equals(NODE_SKY_SERVER)) {
                            currentServerBlock = new SkyServerBlock();
                            serverBlocks.add(currentServerBlock);
                            currentServerBlock.setId(siteId);
                            currentServerBlock.isp = IPS;
                            currentServerBlock.setEnName(ENNAME);
                            currentServerBlock.setCnName(CNNAME);
                            currentServerBlock.setReserve(RESV);
                            currentServerBlock.setSiteFlag(SITEFLAG);

                            // On a formal site with a connection, an empty or missing siteFlag
                            // throws. The catch below absorbs the exception, which ends the pass
                            // with this block already added but without its ip and port.
                            if (TextUtils.isEmpty(SITEFLAG) && SiteManager.INSTANCE.isFormalSite() &&
                                    SkyInitApi.isConnected()) {
                                throw new RuntimeException("SkyServer.xml 相关站点未设置 siteFlag ");
                            }
                            // The ip and port come from the skyServer element's own attributes,
                            // not from the pending values. A missing port leaves the field at its
                            // initial value.
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                //先读取所有的属性名

                                if (xpp.getAttributeName(i).equals(ATTR_IP)) {
                                    currentServerBlock.ip = xpp.getAttributeValue(i);
                                } else if (xpp.getAttributeName(i).equals(ATTR_PORT)) {
                                    currentServerBlock.port = NumberUtils.valueOfInteger(xpp.getAttributeValue(i), 0);
                                }
                            }


                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Any exception, including the siteFlag one, is printed and swallowed, so the list
            // holds only the blocks built before it.
            e.printStackTrace();
        }

        return serverBlocks;
    }


}
