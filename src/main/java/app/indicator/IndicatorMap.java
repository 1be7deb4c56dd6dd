package app.indicator;

/**
 * Wind indicator ids and names, as the quote parsers use them (Cosmos delivers names, Speed ids).
 * The Wind indicator dictionary itself is not part of this code base: an id stands for itself as
 * its name (e.g. "9999998", the bid/ask composite), and a numeric name for its id.
 */
public final class IndicatorMap {

    private IndicatorMap() {
    }

    /** The id of an indicator name, -1 when the name is not an id. */
    public static int getIdByName(String name) {
        if (name == null) {
            return -1;
        }
        try {
            return Integer.parseInt(name.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The name of an indicator id on the Speed (proxy) line. */
    public static String getName(int id) {
        return String.valueOf(id);
    }

    /** The name of an indicator id on the Cosmos line. */
    public static String getNameByDefault(int id) {
        return getName(id);
    }
}
