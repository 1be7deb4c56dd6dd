/*
 * Keeps indicator records sorted by indicator id, each with its own list of string values, and
 * exposes them by position through the Cursor2 interface. putName finds a record by binary search.
 * It then either inserts a new record at the insertion point or adds the value to the record
 * already there, so the ascending order that findRecord relies on holds after every insert.
 */
package app.subscribe;

import sky.data.model.Cursor2;
import sky.data.model.RowListener;

import java.util.Vector;

public class IndicatorList implements Cursor2 {
    
    public RowListener owner;
    /**
     * Kept ascending by indicator id; getRows hands out this same Vector.
     */
    public Vector records;

    public IndicatorList() {
        records = new Vector();
    }

    @Override
    public short getShortAt(int i) {
        if(i>=0&&i<records.size()) {
            return ((SubscribeTopicRecord)records.elementAt(i)).getIndicatorId();
        }

        return 0;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public void setListener(RowListener listener) {
        owner = listener;
    }

    @Override
    public RowListener getListener() {
        return owner;
    }

    @Override
    public Vector getRows() {
        return records;
    }

    @Override
    public void putName(short indicatorId, String item) {
        SearchResult searchResult = findRecord(indicatorId);
        if(!searchResult.isFound()) {
            SubscribeTopicRecord record = new SubscribeTopicRecord();
            record.setIndicatorId(indicatorId);
            record.addValue(item);

            records.insertElementAt(record, searchResult.getIndex());
        } else {
            SubscribeTopicRecord record = (SubscribeTopicRecord)records.elementAt(searchResult.getIndex());
            // A value already present for this id is skipped, so values stay unique but remain in
            // arrival order rather than sorted.
            if(!record.getIndicatorValues().contains(item)) {
                record.addValue(item);
            }
        }
    }

    @Override
    public void putItems(short indicatorId, Vector items) {
        for(int i=0; i<items.size(); i++) {
            putName(indicatorId, (String)items.elementAt(i));
        }
    }

    @Override
    public Vector getRange(int i) {
        if(i>=0&&i<records.size()) {
            return ((SubscribeTopicRecord)records.elementAt(i)).getIndicatorValues();
        }

        return null;
    }

    /**
     * Returns either the matching position or the position where the id would be inserted. For ids
     * 2, 5, 9 and a search for 6, mid 1 moves low and the index to 2, then mid 2 moves high to 1,
     * so the loop ends with index 2.
     */
    public final SearchResult findRecord(short indicatorId) {
        SearchResult searchResult = new SearchResult();
        int low = 0, mid, high = records.size()-1;  

        while (low <= high) {  
            mid = (low + high) / 2;
            short id = ((SubscribeTopicRecord)records.elementAt(mid)).getIndicatorId();

            if(id==indicatorId) {
                searchResult.setIndex(mid);
                searchResult.setFound(true);
                break;
            } else if(id<indicatorId) {
                low = mid + 1;
                searchResult.setIndex(low);
            } else {
                high = mid-1 ;
                searchResult.setIndex(mid);
            }
        }
        
        return searchResult;
    }
}
