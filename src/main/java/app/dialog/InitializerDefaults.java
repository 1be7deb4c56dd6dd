package app.dialog;

import com.selmetix.init.iface.Initializer;
import com.selmetix.init.iface.ProcessSet;

import java.util.ArrayList;
import java.util.List;

/**
 * @see com.selmetix.init.iface.Initializer
 */
@SuppressWarnings({ "unused", "RedundantSuppression" })
public final class InitializerDefaults {

    public static void setSupportProcesses(Initializer initializer, ProcessSet processSet) {}

    public static List dependencies(Initializer initializer) { return new ArrayList(); }

}
