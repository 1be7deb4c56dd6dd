package app.startup;

/**
 * A start-up task that StartupScheduler runs with the tasks of its level.
 */
public interface Worker extends Runnable {

    String getTag();

    int getLevel();
}
