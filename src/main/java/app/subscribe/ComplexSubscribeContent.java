/*
 * Keeps a reference-counted set of indicator records, sorted by unsigned indicator id, that
 * several topics share. addContent and removeContent raise and lower each id's count.
 * collectChanges then writes ids that need subscribing to one stream and ids that need
 * unsubscribing to another, locking each record it writes. After those requests are handled,
 * resetStatus flips the complete tag of every locked record and unlocks it, and clearEmptyRecords
 * drops unreferenced records that are not complete.
 */
package app.subscribe;

import sky.data.model.Table2;
import sky.protocol.codec.PacketStream;

import java.io.IOException;
import java.util.Vector;

public class ComplexSubscribeContent {
    /**
     * Holds ComplexSubscribeRecord objects in ascending unsigned id order; addContent inserts at
     * findRecord's insertion point to keep that order, which findRecord's binary search depends
     * on.
     */
    public Vector complexContent = new Vector();
    /**
     * Set by collectChanges to true when any record has its complete tag set.
     */
    public boolean everSubscribe;

    public boolean isEverSubscribe() {
        return this.everSubscribe;
    }

    public void addContent(Table2 id) {
        // Walks the table from its last entry to its first; an id listed twice raises the count
        // twice, so two removeContent calls are needed to bring it back down.
        for (int i = id.getCount() - 1; i >= 0; --i) {
            short index = id.getShortAt(i);
            SearchResult result = this.findRecord(index);
            if (result.isFound()) {
                ComplexSubscribeRecord mgr = (ComplexSubscribeRecord)this.complexContent.elementAt(result.getIndex());
                mgr.setRefCount((short)(mgr.getRefCount() + 1));
                continue;
            }
            ComplexSubscribeRecord mgr = new ComplexSubscribeRecord();
            mgr.setIndicatorId(index);
            mgr.setCompleteTag(false);
            mgr.setStatusLockTag(false);
            mgr.setRefCount((short)1);
            // A new record starts at count 1, not complete and unlocked; inserting 5 into ids [3,
            // 7] gets index 1 from findRecord, giving [3, 5, 7].
            this.complexContent.insertElementAt(mgr, result.getIndex());
        }
    }

    // binary search by unsigned indicator id; when not found, the index is the insertion point
    public final SearchResult findRecord(short indicatorId) {
        SearchResult result = new SearchResult();
        int low = 0;
        // For an empty Vector high is -1, the loop is skipped and the default index 0 is returned
        // as the insertion point.
        int high = this.complexContent.size() - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            ComplexSubscribeRecord mgr = (ComplexSubscribeRecord)this.complexContent.elementAt(mid);
            short currentId = mgr.getIndicatorId();
            if (currentId == indicatorId) {
                result.setIndex(mid);
                result.setFound(true);
                return result;
            }
            // Compared as unsigned so ids above 32767, stored as negative shorts, sort after
            // positive ones: 0xFFFF (-1) ranks as 65535.
            if (Short.toUnsignedInt(currentId) < Short.toUnsignedInt(indicatorId)) {
                // On a miss the last setIndex leaves the insertion point: searching 5 in [3, 7]
                // sets 1 here, then 1 again when 7 is too big, and the loop ends.
                result.setIndex(low = mid + 1);
                continue;
            }
            high = mid - 1;
            result.setIndex(mid);
        }
        return result;
    }

    public boolean clearEmptyRecords() {
        // Scans backward so removing an element does not shift the positions still to be visited.
        int i = this.complexContent.size();
        while (--i >= 0) {
            ComplexSubscribeRecord mgr = (ComplexSubscribeRecord)this.complexContent.elementAt(i);
            // A complete record with no references stays until resetStatus clears its complete tag
            // after collectChanges has written it for unsubscribing.
            if (mgr.getRefCount() > 0 || mgr.isCompleteTag()) continue;
            this.complexContent.removeElementAt(i);
        }
        // True means no record is left, including when the list was already empty.
        return this.complexContent.size() == 0;
    }

    public void removeContent(Table2 id) {
        for (int i = id.getCount() - 1; i >= 0; --i) {
            short index = id.getShortAt(i);
            SearchResult result = this.findRecord(index);
            // Ids with no record are ignored; a record is not removed here even at count 0, since
            // clearEmptyRecords does that.
            if (!result.isFound()) continue;
            ComplexSubscribeRecord mgr = (ComplexSubscribeRecord)this.complexContent.elementAt(result.getIndex());
            mgr.setRefCount((short)(mgr.getRefCount() - 1));
        }
    }

    public int subscribeContentCount;
    public int unSubscribeContentCount;

    public int getSubscribeContentCount() {
        return this.subscribeContentCount;
    }

    public int getUnSubscribeContentCount() {
        return this.unSubscribeContentCount;
    }

    public boolean needCancelSubscribe;

    public boolean isNeedCancelSubscribe() {
        return this.needCancelSubscribe;
    }

    public synchronized void collectChanges(PacketStream diStream, PacketStream diStream2) {
        // The summary fields are reset before the scan; needCancelSubscribe stays true only if no
        // record has a positive count, so an empty list also yields true.
        this.everSubscribe = false;
        this.needCancelSubscribe = true;
        this.subscribeContentCount = 0;
        this.unSubscribeContentCount = 0;
        try {
            ComplexSubscribeRecord mgr;
            int i;
            for (i = 0; i < this.complexContent.size(); ++i) {
                mgr = (ComplexSubscribeRecord)this.complexContent.elementAt(i);
                if (mgr.isCompleteTag()) {
                    this.everSubscribe = true;
                }
                if (mgr.getRefCount() > 0) {
                    this.needCancelSubscribe = false;
                }
                // A referenced record that is not yet complete needs subscribing: its id goes to
                // diStream and it is locked so resetStatus will mark it complete.
                if (!(mgr.getRefCount() <= 0 || mgr.isCompleteTag())) {
                    diStream.writeShort(mgr.getIndicatorId());
                    mgr.setStatusLockTag(true);
                    ++this.subscribeContentCount;
                    continue;
                }
                // A complete record with no references needs unsubscribing: its id goes to
                // diStream2 and is locked so resetStatus will clear its complete tag. Referenced
                // complete records and unreferenced incomplete ones are left alone.
                if (!mgr.isCompleteTag() || mgr.getRefCount() > 0) continue;
                diStream2.writeShort(mgr.getIndicatorId());
                mgr.setStatusLockTag(true);
                ++this.unSubscribeContentCount;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void resetStatus() {
        for (int i = 0; i < this.complexContent.size(); ++i) {
            ComplexSubscribeRecord mgr = (ComplexSubscribeRecord)this.complexContent.elementAt(i);
            if (!mgr.isStatusLockTag()) continue;
            // Flips rather than sets: a record locked for subscribing becomes complete, and one
            // locked for unsubscribing becomes incomplete, after which clearEmptyRecords can drop
            // it if it is unreferenced.
            mgr.setCompleteTag(!mgr.isCompleteTag());
            mgr.setStatusLockTag(false);
        }
    }

    public String toString() {
        return "ComplexSubscribeContent{complexContent=" + (this.complexContent == null ? "null" : this.complexContent.toString()) + ", everSubscribe=" + this.everSubscribe + ", needCancelSubscribe=" + this.needCancelSubscribe + ", subscribeContentCount=" + this.subscribeContentCount + ", unSubscribeContentCount=" + this.unSubscribeContentCount + '}';
    }
}
