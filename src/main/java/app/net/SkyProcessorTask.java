/*
 * Stateless shared Runnable; run executes SkyProcessor.looperLoop on whatever thread runs it.
 */
package app.net;

import com.selmetix.sky.SkyProcessor;

public final class SkyProcessorTask implements Runnable {

    public static final SkyProcessorTask INSTANCE = new SkyProcessorTask();

    @Override
    public final void run() {
        SkyProcessor.looperLoop();
    }
}
