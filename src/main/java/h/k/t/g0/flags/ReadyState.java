package h.k.t.g0.flags;

/**
 * Process-wide flag that is raised once and then stays set.
 */
public class ReadyState {
    public static boolean ready = false;

    public static boolean getReady(){
        return ready;
    }

    /**
     * Nothing in this class clears the flag once it is set.
     */
    public static void markReady(){
        ready = true;
    }
}
