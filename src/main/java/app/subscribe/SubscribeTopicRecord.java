/*
 * Holds one indicator id together with its string values in insertion order, as stored by
 * IndicatorList; toString prints both.
 */
package app.subscribe;

import java.util.Vector;

public class SubscribeTopicRecord {
    public short indicatorId;
    /**
     * Duplicates are filtered by IndicatorList.putName, not by addValue.
     */
    public Vector indicatorValues;

    public SubscribeTopicRecord() {
        indicatorValues = new Vector();
    }

    public void addValue(String value) {
        indicatorValues.addElement(value);
    }

    public short getIndicatorId() {
        return indicatorId;
    }

    public Vector getIndicatorValues() {
        return indicatorValues;
    }

    public void setIndicatorId(short indicatorId) {
        this.indicatorId = indicatorId;
    }

    @Override
    public String toString() {
       return "SubscribeTopicRecord{"+
               "indicatorId="+indicatorId+
               ", indicatorValueList="+ (indicatorValues==null?"null":indicatorValues.toString())+
               '}';
    }
}
