/*
 * Holds a market rule's id, the start of its code range, the code digit count and the exchange
 * prefix, as filled in by MarketTable.
 */
package speed.model;

/**
 * 市场规则
 */
public class MarketRule {
    public int id = 0;
    public int begin = 0;
    public int digits = 0;
    public String prefix = "";

    public MarketRule(int id, int begin, int end, int digits, int diff, String prefix) {
        this.id = id;
        this.begin = begin;
        this.digits = digits;
        this.prefix = prefix;
    }
}
