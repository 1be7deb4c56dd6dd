/*
 * Mutable holder that is passed to Initializer.setSupportProcesses and carries an all-process flag
 * plus a list of process names.
 */
package com.selmetix.init.iface;

import java.util.ArrayList;
import java.util.List;

public class ProcessSet implements IData {

    /**
     * False by default, and the setter is the only way to change it.
     */
    private boolean isSupportAllProcess = false;

    private final List<String> supportProcessesList = new ArrayList<>();

    /**
     * Returns the field itself rather than a copy, so callers add process names straight into this
     * list.
     */
    public List<String> getSupportProcessesList() {
        return supportProcessesList;
    }

    public boolean isSupportAllProcess() {
        return isSupportAllProcess;
    }

    public void setSupportAllProcess(boolean supportAllProcess) {
        isSupportAllProcess = supportAllProcess;
    }
}
