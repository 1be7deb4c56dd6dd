/*
 * Hands out short ids from a pool of free ids and refills the pool in batches whenever it runs
 * empty, so ids start at 1 and rise with each batch.
 */
package app.subscribe;

import java.util.Vector;

/**
 * 订阅项ID的分配
 */
public class IdAllocator {

    public Vector freeIds;
    public int count;
    
    public IdAllocator() {
        count = 0;
        freeIds = new Vector(); 
    }

    public short allocate() {
        if(freeIds.size()<=0) {
            grow();
            if(count>Integer.MAX_VALUE) {
                return -1;
            }
        }

        short id = ((Integer)freeIds.elementAt(0)).shortValue();
        freeIds.removeElementAt(0);

        return id;
    }

    public void grow() {
        // A batch is 64 ids while count is at most 64, and count/64 after that: at count 6400 the
        // batch is 100, so ids 6401 to 6500 come next.
        int delta = count>64?count/64:64;
        int newSize = count+delta;
        fill(newSize);
    }

    public void fill(int newSize) {
        for(int i=count; i<newSize; i++) {
            int id = i+1;
            freeIds.addElement(id);
        }
        count = newSize;
    }
}
