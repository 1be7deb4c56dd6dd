/*
 * Sends events to SkyUserAction through FunctionIdRegistry, tagged with EagleManager's instance
 * id. postEvent turns one key and map into ParamItems headed by a ("key", key) item. postEvents
 * parses strings in the format produced by EagleUtils.buildParamString and reports them in
 * batches. Each outcome reaches the optional ChannelCallback as onFailed or onSucceeded.
 */
package app.event;

import com.selmetix.eagle.useraction.SkyUserAction;
import com.selmetix.sky.api.data.SkyMessage;

import app.event.useraction.FunctionIdRegistry;
import app.log.LogHelper;
import app.sky.listener.SkyErrorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SkyEventChannel extends EventChannel implements SkyErrorListener {
    /**
     * Returns one more item than the map has keys: slot 0 is ("key", key), and the rest follow
     * keySet order with null values sent as "". Example: key "k" and {a=1, b=null} give [key=k,
     * a=1, b=]. A null or empty map gives an empty array.
     */
    public final SkyUserAction.ParamItem[] buildItems(String key, Map params) {
        if (params == null || params.keySet().size() == 0) {
            return new SkyUserAction.ParamItem[0];
        }
        Object[] keyArray = params.keySet().toArray();
        SkyUserAction.ParamItem[] items = new SkyUserAction.ParamItem[(keyArray.length + 1)];
        try {
            items[0] = new SkyUserAction.ParamItem("key", key);
            for (int i = 0; i < keyArray.length; i++) {
                Object value = params.get(keyArray[i]);
                if (value == null) {
                    value = "";
                }
                items[i + 1] = new SkyUserAction.ParamItem(keyArray[i].toString(), value.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * A null or empty map fails through the callback. Otherwise the items are reported
     * synchronously, and success is signalled once reportFunctionId returns.
     */
    public void postEvent(String key, Map param, ChannelCallback cb) {
        if (param == null || param.keySet().size() == 0) {
            LogHelper.debug(EagleManager.TAG, " SkyPostChannel postEvent HashMap map is null");
            if (cb != null) {
                cb.onFailed();
            }
            return;
        }
        SkyUserAction.ParamItem[] items = buildItems(key, param);
        if (items.length == 0) {
            LogHelper.debug(EagleManager.TAG, " SkyPostChannel postEvent HashMap UserActionData is null");
            if (cb != null) {
                cb.onFailed();
            }
            return;
        }
        FunctionIdRegistry.reportFunctionId(EagleManager.getInstanceId(), items);
        if (cb != null) {
            cb.onSucceeded();
        }
    }

    public final ArrayList<SkyUserAction.ParamItem> parseContent(String content) {
        ArrayList<SkyUserAction.ParamItem> items = new ArrayList<>();
        if (content == null) {
            LogHelper.debug(EagleManager.TAG, " SkyPostChannel transToData item  null");
            return items;
        } else if (EagleManager.getInstanceId() == null) {
            LogHelper.debug(EagleManager.TAG, " SkyPostChannel transToData getFunc_ID == null");
            return items;
        } else {
            String[] strings;
            if (!content.contains("@&@")) {
                strings = new String[]{content};
            } else {
                strings = content.split("@&@");
            }
            int length = strings.length;
            for (int i = 0; i < length; i++) {
                String itemStr = strings[i];
                if (itemStr != null && itemStr.indexOf("&@&") > 0) {
                    String[] keysValue = itemStr.split("&@&");
                    if (keysValue.length > 1) {
                        items.add(new SkyUserAction.ParamItem(keysValue[0], keysValue[1]));
                    }
                }
            }
            return items;
        }
    }

    @Override
    public void postEvents(String[] content, ChannelCallback cb) {
        boolean sendSuccess = false;
        if (content == null || content.length == 0) {
            LogHelper.debug(EagleManager.TAG, " SkyPostChannel postEvent content content is null");

            if (cb != null) {
                cb.onFailed();
            }
            return ;
        } else {
            List<ArrayList<SkyUserAction.ParamItem>> items = new ArrayList<>();
            for (String item : content) {
                ArrayList<SkyUserAction.ParamItem> skyParamItem = parseContent(item);
                if (!skyParamItem.isEmpty()) {
                    items.add(skyParamItem);
                }
                // send in batches of 1000
                if (items.size() >= 1000) {
                    FunctionIdRegistry.reportFunctionIdList(EagleManager.getInstanceId(), items);
                    // The same list object is cleared and reused after each flush.
                    items.clear();
                    sendSuccess = true;
                }
            }

            if (!items.isEmpty()) {
                FunctionIdRegistry.reportFunctionIdList(EagleManager.getInstanceId(), items);
                sendSuccess = true;
            }
            if (!sendSuccess) {
                if (cb != null) {
                    cb.onFailed();
                }
            } else if (cb != null) {
                cb.onSucceeded();
            }
            return;
        }
    }


    @Override
    public void onSkyError(int drop, int error) {
    }

    @Override
    public void onSkyMessageReceive(SkyMessage message) {
        LogHelper.error(EagleManager.TAG, "onSkyMessageReceive");
    }
}
