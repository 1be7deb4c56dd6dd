package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class ViewTreeDumper {
    public static void appendLine(View view, StringBuffer buffer, String parent) {
        buffer.append(parent + "|-");
        buffer.append(view.getClass().getSimpleName() + "|" + view.getTag() + "\n");
    }

    public static void dump(View view, boolean ignoreList, StringBuffer buffer, String parent) {
        dumpRecursive(view, ignoreList, true, buffer, parent);
    }

    public static void dumpRecursive(View view, boolean ignoreList, boolean ignoreLeaf, StringBuffer buffer, String parent) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            if (buffer != null) {
                parent = parent + "  ";
                appendLine(view, buffer, parent);
            }
            if (ignoreList && (view instanceof AdapterView)) {
                return;
            }
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                dumpRecursive(group.getChildAt(i), ignoreList, ignoreLeaf, buffer, parent);
            }
            return;
        }
        if (view instanceof View) {
            if (ignoreLeaf) {
                return;
            }
            if (buffer != null) {
                appendLine(view, buffer, parent);
            }
        }
    }
}
