/*
 * Table2 over a Vector of ShortIdEntry kept in ascending signed order, with findIndex as the
 * binary search that the other methods rely on. Its insert-if-absent and remove-if-present results
 * let a caller learn which ids changed.
 */
package app.subscribe;

import sky.data.model.Table2;

import java.util.Vector;

public class ShortIdList implements Table2 {


    public Vector ids= new Vector();
    @Override
    public short getShortAt(int index){
        // Out-of-range positions return 0 rather than throwing, so the result cannot be told apart
        // from a stored id 0.
        if (index < 0 || index >= ids.size()){
            return 0;
        }
        return ((ShortIdEntry) this.ids.elementAt(index)).getId();
    }

    // removes the entry at the given position
    @Override
    public void setCurrent(int idx){
        // Vector.removeElementAt throws ArrayIndexOutOfBoundsException for a bad position.
        ids.removeElementAt(idx);
    }


    // removes the id if present; true when it was removed
    @Override
    public boolean contains(short value) {
        SearchResult result = findIndex(value);
        if (result.isFound()) {
            ids.removeElementAt(result.getIndex());
            return true;
        }
        return false;
    }

    @Override
    public Vector getItems() {
        // Returns the backing Vector itself; elements added through it skip the sorted insert.
        return ids;
    }

    // inserts the id in sorted order if absent; true when it was inserted
    @Override
    public boolean remove(short id){
        SearchResult result = this.findIndex(id);
        if(!result.isFound()){
            ShortIdEntry idEntry = new ShortIdEntry();
            idEntry.setId(id);
            // Inserting at the search's index keeps the order and, since only absent ids are
            // inserted, leaves no duplicates.
            this.ids.insertElementAt(idEntry, result.getIndex());
            return true;
        }
        return false;
    }

    @Override
    public Table2 copy(){
        Table2 result = new ShortIdList();
        for (int i = 0; i < ids.size(); i++) {
            // Appends in source order, which is already sorted, so the copy stays searchable.
            result.getItems().addElement(((ShortIdEntry)ids.elementAt(i)).copy());
        }

        return result;
    }

    public final SearchResult findIndex(short id){
        SearchResult result = new SearchResult();
        int low = 0;
        int hight = ids.size() - 1;

        while (low <= hight){
            int mid = (low + hight) / 2;
            short currId = ((ShortIdEntry)ids.elementAt(mid)).getId();
            if(currId == id){
                result.setIndex(mid);
                result.setFound(true);
                return result;
            }else if(currId < id){
                low = mid + 1;
                result.setIndex(low);
            }else {
                hight = mid - 1;
                result.setIndex(mid);
            }
        }

        return result;
    }

    @Override
    public int getCount(){
        return ids.size();
    }
}
