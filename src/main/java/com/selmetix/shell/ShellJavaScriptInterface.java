/*
 * Exposes a set of methods that page JavaScript can call. Each method forwards to a
 * `ShellConverter` supplied through `setShellProxy`. Until one is set, or after it is set to null,
 * the void calls do nothing, `canopenapp` returns false and `network` returns "mobile". The three
 * platform share calls map to `h5Share` with codes 0 (wxshare), 1 (qqshare) and 2 (sinashare). The
 * two-argument `useraction` does not use the converter at all. Instead it turns its JSON extra
 * into parameter items and reports the action through `FunctionIdRegistry`.
 */
package com.selmetix.shell;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.selmetix.eagle.useraction.SkyUserAction;

import app.event.useraction.FunctionIdRegistry;
import app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ShellJavaScriptInterface {
    /**
     * Null until `setShellProxy` is called; every converter-backed method checks it before
     * delegating.
     */
    private ShellConverter converter;

    @JavascriptInterface
    public boolean canopenapp(String schemes) {
        if (converter != null) {
            return converter.canopenapp(schemes);
        }
        // Without a converter, pages are told the app cannot be opened.
        return false;
    }

    @JavascriptInterface
    public void getAuthAMInfo() {
        if (converter != null) {
            converter.getAuthAMInfo();
        }
    }

    @JavascriptInterface
    public void loadpicture(String desc, String urlstring) {
        if (converter != null) {
            converter.loadPicture(desc, urlstring);
        }
    }

    @JavascriptInterface
    public String network() {
        if (converter != null) {
            return converter.network();
        } else {
            // Fallback network type reported when no converter is set.
            return "mobile";
        }
    }

    @JavascriptInterface
    public void openapp(String schemes) {
        if (converter != null) {
            converter.openapp(schemes);
        }
    }

    @JavascriptInterface
    public void pagejump(String schemes) {
        if (converter != null) {
            converter.pagejump(schemes);
        }
    }

    @JavascriptInterface
    public void popvc() {
        if (converter != null) {
            converter.popvc();
        }
    }

    @JavascriptInterface
    public void qqshare(String desc, String urlstring) {
        if (converter != null) {
            // Share code 1; `wxshare` uses 0 and `sinashare` uses 2.
            converter.h5Share(1, desc, urlstring);
        }
    }

    @JavascriptInterface
    public void rightmenu(String schemes) {
        if (converter != null) {
            converter.rightMenu(schemes);
        }
    }

    public void setShellProxy(ShellConverter converter) {
        this.converter = converter;
    }

    @JavascriptInterface
    public void setmultiplepagetitle(String scheme1, String scheme2) {
        if (converter != null) {
            converter.setmultiplepagetitle(scheme1, scheme2);
        }
    }

    @JavascriptInterface
    public void setpagetitle(String data) {
        if (converter != null) {
            converter.setpagetitle(data);
        }
    }

    @JavascriptInterface
    public void share(String desc, String urlstring) {
        if (converter != null) {
            converter.share(desc, urlstring);
        }
    }

    @JavascriptInterface
    public void shareconfig(String title, String content, String url) {
        if (converter != null) {
            converter.shareconfig(title, content, url);
        }
    }

    @JavascriptInterface
    public void shellreq(String scheme) {
        if (converter != null) {
            converter.shellreq(scheme);
        }
    }

    @JavascriptInterface
    public void sinashare(String desc, String urlstring) {
        if (converter != null) {
            // Share code 2.
            converter.h5Share(2, desc, urlstring);
        }
    }

    @JavascriptInterface
    public void useraction(String params) {
        if (converter != null) {
            // Delegates with a null extra; the two-argument overload below reports directly
            // instead.
            converter.useraction(params, null);
        }
    }

    @JavascriptInterface
    public void wxshare(String desc, String urlstring) {
        if (converter != null) {
            // Share code 0.
            converter.h5Share(0, desc, urlstring);
        }
    }

    @JavascriptInterface
    public void useraction(String params, String extra) {
        // Collects one item per usable key/value pair from `extra` before reporting.
        List<SkyUserAction.ParamItem> countingParams = new ArrayList<>();

        try {
            // If parsing returns null, the loop is skipped and the action is still reported with
            // no items.
            JSONObject jsonObject = JsonUtil.parseObject(extra);
            if (jsonObject != null) {
                for (String key : jsonObject.keySet()) {
                    Object valueObject = jsonObject.get(key);
                    // Drops empty keys and null values, e.g. `{"a":1,"":2,"b":null}` yields a
                    // single item a="1".
                    if (!TextUtils.isEmpty(key) && valueObject != null) {
                        countingParams.add(new SkyUserAction.ParamItem(key, valueObject.toString()));
                    }
                }
            }
            // An empty list gives a zero-length array; any exception thrown in this block,
            // including here, ends the call with nothing reported.
            FunctionIdRegistry.reportFunctionId(params, countingParams.toArray(new SkyUserAction.ParamItem[0]));
        } catch (Exception ignore) {
        }
    }
}
