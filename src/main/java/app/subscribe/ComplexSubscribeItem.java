/*
 * One parsed entry: a short id plus the string values that ComplexSubscribeParser appends to it in
 * read order.
 */
package app.subscribe;

import java.util.Vector;

 public class ComplexSubscribeItem {
    public short id;
    public Vector values = new Vector();

    public void addValue(String value) {
        this.values.addElement(value);
    }

    public short getId() {
        return this.id;
    }

    public Vector getValues() {
        return this.values;
    }

    public void setId(short id) {
        this.id = id;
    }
}
