/*
 * Item in an indexed list: its index character and value.
 */
package app.indexlist;

public interface IndexItem {

    public String getIndexChar();

    public String getVal();
}
