package app.sky.protocol.callback;

import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.protocol.processor.IRequestCall;

import java.util.ArrayList;

public final class IRequestCallDefaults {
    public static void call(IRequestCall iRequestCall, Object obj) {
    }

    public static void call(IRequestCall iRequestCall, ArrayList<? extends Object> arrayList) {
    }

    public static void call2(IRequestCall iRequestCall, Object obj, int i) {
        iRequestCall.call(obj);
    }

    public static void call2(IRequestCall iRequestCall, ArrayList arrayList, int i) {
        iRequestCall.call(arrayList);
    }

    public static void error(IRequestCall iRequestCall, int i, int i2) {
    }

    public static boolean onReceive(IRequestCall iRequestCall, SkyMessage skyMessage, int i, boolean z) {
        return false;
    }
}
