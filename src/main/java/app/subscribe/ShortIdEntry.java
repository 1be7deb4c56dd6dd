/*
 * Holds one short id for ShortIdList; copy makes a new entry, so copied lists share no entries.
 */
package app.subscribe;

public class ShortIdEntry {

    public short id;

    public short getId() {
        return id;
    }

    public ShortIdEntry copy() {
        ShortIdEntry result = new ShortIdEntry();
        result.id = this.id;
        return result;
    }

    public void setId(short id) {
        this.id = id;
    }
}
