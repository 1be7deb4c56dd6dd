/*
 * Keeps a registry of subscribers and a sorted list of merged subscription entries keyed by
 * subscribe class and indicator cursor, gives each new entry an id, and routes incoming packets to
 * listeners. subscribe and unsubscribe find an entry by binary search under lock, add or remove a
 * topic, then notify the ContentReceiver. serialize walks the entries and builds subscribe,
 * unsubscribe and update requests from each entry's merged content. dispatch matches a packet type
 * against entry ids and hands the packet to each listening topic; one packet type is also turned
 * into a local broadcast.
 */
package app.subscribe;

import android.content.Intent;

import com.selmetix.log.log1.Logger;
import com.selmetix.sky.api.SkyInitApi;
import com.selmetix.sky.utils.NumberUtils;
import com.selmetix.sky.utils.Threading;

import h.k.t.g0.callback.ContentReceiver;
import sky.protocol.codec.PacketStream;
import sky.data.model.Cursor2;
import sky.data.model.Database;
import sky.data.model.Table2;

import java.util.Vector;

/**
 * 订阅项注册与管理
 */
public class SubscribeManager {

    /**
     * Supplies the id of each newly created entry through nextId.
     */
    public IdAllocator idAllocator;
    /**
     * Registered Database objects; a subscriber's position in this list is the value register
     * returns.
     */
    public Vector subscribers;
    /**
     * ComplexSubscribeTopic entries kept in compareKeys order, because search is a binary search
     * and subscribe inserts new entries at its insertion point.
     */
    public Vector entries;

    public ContentReceiver notifier;
    /**
     * Monitor guarding entries in subscribe, unsubscribe, removeEmpty and dispatch; register,
     * serialize and refreshAll synchronize on the manager itself instead.
     */
    public Threading lock;

    public SubscribeManager(ContentReceiver notifier) {
        this.notifier = notifier;
        idAllocator = new IdAllocator();
        subscribers = new Vector();
        entries = new Vector();
        lock = new Threading();
    }

    /**
     * Repeated registration of a subscriber already present (found by equals through
     * Vector.indexOf) returns its existing position instead of adding it again.
     */
    public synchronized int register(Database subscribe) {

        int i = indexOf(subscribe);
        if(i==-1) {
            subscribers.addElement(subscribe);
            return subscribers.size()-1;
        }

        return i;
    }
    
    /**
     * Orders keys by class first, then position by position by indicator id and, on equal ids, by
     * value lists; if one cursor is a prefix of the other, the shorter sorts first. Example: equal
     * class, ids [3] against [3,5] with equal values, the loop stops after i=0 and count0 0 <
     * count1 1 gives -1.
     */
    public final int compareKeys(byte subscribClass0, byte subscribClass1, Cursor2 subscribTopic0, Cursor2 subscribTopic1) {
        if (subscribClass0 < subscribClass1)
            return -1;
        else if (subscribClass0 > subscribClass1)
            return 1;

        // Counts are held as last indexes, so an empty cursor gives -1 and the loop does not run.
        int count0 = subscribTopic0.getCount()-1;
        int count1 = subscribTopic1.getCount()-1;
        for (int i = 0; i <= count0 && i <= count1; i++) {
            short id0 = subscribTopic0.getShortAt(i);
            short id1 = subscribTopic1.getShortAt(i);

            if (id0 < id1)
                return -1;
            else if (id0 > id1)
                return 1;

            int fetchedResult = compareStrings(subscribTopic0.getRange(i), subscribTopic1.getRange(i));
            if (fetchedResult != 0)
                return fetchedResult;
        }

        if (count0 < count1)
            return -1;
        else if (count0> count1)
            return 1;

        return 0;
    }

    /**
     * Compares element by element with String.compareTo, then by length; order matters, so [a,b]
     * and [b,a] differ and [a] sorts before [a,b].
     */
    public final int compareStrings(Vector subscribeArray0, Vector subscribeArray1) {
        int arrayLen0 = subscribeArray0.size()-1;
        int arrayLen1 = subscribeArray1.size()-1;

        for (int i = 0; i <= arrayLen0 && i <= arrayLen1; i++) {
            int fetchedResult = ((String)subscribeArray0.elementAt(i)).compareTo((String)subscribeArray1.elementAt(i));
            if (fetchedResult != 0)
                return fetchedResult;
        }

        if (arrayLen0 < arrayLen1)
            return -1;
        else if (arrayLen0 > arrayLen1)
            return 1;

        return 0;
    }
  
    /**
     * compareKeys receives the stored entry first, so a negative result means the entry sorts
     * before the key and the search moves right. Without a match the index is the insertion point.
     * For keys A, C and a search for B, mid 0 sets low and the index to 1, then mid 1 sets high to
     * 0 and the index stays 1.
     */
    public final SearchResult search(byte subscribClass, Cursor2 subscribTopic) {
        SearchResult searchResult = new SearchResult();
        int low = 0, mid, high = entries.size()-1;  

        while (low <= high) {  
            mid = (low + high) / 2;

            int fetchedResult = compareKeys(((ComplexSubscribeTopic)entries.elementAt(mid)).getSubscribeClass(), subscribClass, ((ComplexSubscribeTopic)entries.elementAt(mid)).getSubscribeTopic(), subscribTopic);
            if (fetchedResult == 0) {
                    searchResult.setIndex(mid);
                    searchResult.setFound(true);
                    break;
            }
            else if (fetchedResult < 0) {
                low = mid +1;
                searchResult.setIndex(low);
            }
            else {
                high = mid -1;
                searchResult.setIndex(mid);
            }
        }

        return  searchResult;
    } 

    public void clearEntries() {
        entries.removeAllElements();
    }

    /**
     * Walks backwards so a removal does not shift any index still to be visited; an entry is
     * dropped when clearEmptyRecords on its merged content returns true.
     */
    public synchronized  void removeEmpty() {
        synchronized (lock) {
        for (int i = entries.size()-1; i >=0; i--) {
            if (((ComplexSubscribeTopic)entries.elementAt(i)).getMergedContent().clearEmptyRecords()) {
                entries.removeElementAt(i);
            }
        }
        }
    }

    public final short nextId() {
        return idAllocator.allocate();
    }

    public Database getSubscriber(int index) {
        if(index>=0&&index<subscribers.size()) {
            return (Database)subscribers.elementAt(index);
        }

        return null;
    }

    /**
     * Matching topics are collected while lock is held, and their listeners are called only after
     * it is released, so callbacks run without the lock; each callback has its own catch, so one
     * that throws does not stop the rest.
     */
    public void dispatch(short packetType, PacketStream content) {
        Vector topics = new Vector();
        
        if (packetType==99) {
            try {
                String code = "";
				// Parses through a separate PacketStream built from content's bytes instead of
				// reading content directly, since content is passed on to the listeners below.
				PacketStream in = new PacketStream(content.toByteArray(), 0, 0, false);
				// Layout: a field count, then for each field a type, a string count and that many
				// length-prefixed UTF-8 strings, with every short read little-endian.
				short count = in.readShortLittleEndian();
				for (int i = 0; i < count; ++i) {
					short fieldType = in.readShortLittleEndian();
					short fieldCount = in.readShortLittleEndian();
                    String value = null;
                    // Only the last string of a field remains in value; a field with no strings
                    // leaves value null.
                    for (int j = 0; j < fieldCount; j++) {
                        short len = in.readShortLittleEndian();
                        value = in.readUtf8String(len);
                    }

                    if (fieldType == 1004) {//字段1004为扫码确认广播携带的json
                        code = value;
                    }
                }
                // Sent even when no field 1004 appeared, in which case code keeps its initial
                // value.
                broadcastConfirm(code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        synchronized (lock) {
            for(int i=0; i<entries.size(); i++) {
                ComplexSubscribeTopic entry = (ComplexSubscribeTopic)entries.elementAt(i);
                // Only entries whose id equals the packet type receive it, and topics without a
                // listener are skipped.
                if (packetType == entry.getSubscribId()) {
                    for (int j = 0; j < entry.getTopicCount(); j++) {
                        Cursor2 subscribeTopic = entry.getTopic(j);
                        if(subscribeTopic.getListener()!=null) {
                            topics.addElement(subscribeTopic);
                        }
                    }
                }
            }
        }

        for(int i=0; i<topics.size(); i++) {
            Cursor2 subscribeTopic = (Cursor2)topics.elementAt(i);

            try {
                subscribeTopic.getListener().onRowReady(content);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        topics.removeAllElements();
    }

    public final int indexOf(Database subscribe) {
        return subscribers.indexOf(subscribe);
    }

    /**
     * Puts the JSON in the "json" extra of a broadcast restricted by setPackage to this app's
     * package, sent through the context held by SkyInitApi.
     */
    public final void broadcastConfirm(String json) {
        Intent intent = new Intent();
        intent.setAction("windinfo.android.bussiness.scan.confirmaction");
        intent.setPackage(SkyInitApi.context.getPackageName());
        intent.putExtra("json", json);
        SkyInitApi.context.sendBroadcast(intent, null);
    }

    /**
     * 将订阅信息序列化为网络数据包，分为请求订阅、请求退订、更新订阅三类
     * 
     * @param results 请求结果
     * @return 序列化成功返回true，否则返回false
     */
    public synchronized boolean serialize(PacketStream results) {
    	
        PacketStream requestSubscribes = new PacketStream();//请求订阅
        PacketStream requestUnSubscribes = new PacketStream();//请求退订
        PacketStream updateSubscribes = new PacketStream();//更新订阅

        try {
        // The three parts are appended only when serializeInto reports something to send, always
        // in subscribe, unsubscribe, update order, each starting with its own 2-byte count.
        if(serializeInto(requestSubscribes, requestUnSubscribes, updateSubscribes)) {
            results.appendStream(requestSubscribes);
            results.appendStream(requestUnSubscribes);
            results.appendStream(updateSubscribes);
        } else {
            Logger.getInstance().logWithTag("Log", "SubscribeManager", "serializeSubscribe false");
            return false;
        }
        
        Logger.getInstance().logWithTag("Log", "SubscribeManager","serializeSubscribe true");
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The scratch streams are closed on every path: success, nothing to send, or an
            // exception.
            requestSubscribes.close();
            requestUnSubscribes.close();
            updateSubscribes.close();
        }

        return true;
    }

    /**
     * Fills the streams with at most one entry's changes, because the loop stops at the first
     * entry that wrote a record. Each stream starts with a 2-byte zero count that is patched at
     * offset 0 afterwards, but only when nonzero. Returns false when no entry had anything to
     * send.
     */
    public final boolean serializeInto(PacketStream requestSubscribes, PacketStream requestUnSubscribes, PacketStream updateSubscribes) {
        
        try {

        short subscribeCount = 0, unSubscribeCount = 0, updateCount = 0;
        // collectChanges writes the subscribe and unsubscribe fields of each examined entry into
        // these.
        PacketStream subscribeField = new PacketStream(), unSubscribeField = new PacketStream();

        // Placeholder counts, replaced once the loop knows the real values.
        requestSubscribes.writeShort(subscribeCount);
        requestUnSubscribes.writeShort(unSubscribeCount);
        updateSubscribes.writeShort(updateCount);
        
        for(int i=0; i<entries.size(); i++) {
            ComplexSubscribeTopic entry = (ComplexSubscribeTopic)entries.elementAt(i);		            
            entry.getMergedContent().collectChanges(subscribeField, unSubscribeField);            
            
            boolean everSubscribed = entry.getMergedContent().isEverSubscribe();
            int subscribeCountField = entry.getMergedContent().getSubscribeContentCount();
            int unSubscribeCountField = entry.getMergedContent().getUnSubscribeContentCount();
            boolean canceled =  entry.getMergedContent().isNeedCancelSubscribe();

            // An entry never subscribed but with content gets a full request: id, class, each
            // indicator with its values, then the subscribe fields.
            if ((!everSubscribed) && subscribeCountField > 0) {
                requestSubscribes.writeShort(entry.getSubscribId());
                requestSubscribes.writeByte(entry.getSubscribeClass());
                requestSubscribes.writeShort((short)entry.getSubscribeTopic().getCount());
                for (int j = 0; j < entry.getSubscribeTopic().getCount(); j++) {
                    requestSubscribes.writeShort(entry.getSubscribeTopic().getShortAt(j));
                    Vector range = entry.getSubscribeTopic().getRange(j);
                    requestSubscribes.writeShort((short)range.size());
                    for (int k = 0; k < range.size(); k++)
                        requestSubscribes.writeShortPrefixedString((String)range.elementAt(k));
                }
                requestSubscribes.writeShort((short)subscribeCountField);
                requestSubscribes.appendStream(subscribeField);
                subscribeCount++;
            } else if (everSubscribed && canceled) {
                requestUnSubscribes.writeShort(entry.getSubscribId());
		        requestUnSubscribes.writeByte(entry.getSubscribeClass());
                unSubscribeCount++;
            } else if (everSubscribed && ((subscribeCountField > 0) || (unSubscribeCountField > 0))) {
                updateSubscribes.writeShort(entry.getSubscribId());
		        updateSubscribes.writeByte(entry.getSubscribeClass());
                updateSubscribes.writeShort((short)subscribeCountField);
                updateSubscribes.appendStream(subscribeField);//先订阅后退订协议
                updateSubscribes.writeShort((short)unSubscribeCountField);
                updateSubscribes.appendStream(unSubscribeField);
                updateCount++;
            }

            if (subscribeCount > 0 || unSubscribeCount > 0 || updateCount > 0)
                break;
        }

        if (subscribeCount > 0 || updateCount > 0 || unSubscribeCount > 0) {
            
            // A section with nothing to send keeps the zero written before the loop.
            if (subscribeCount > 0)
                requestSubscribes.patchBytes(NumberUtils.toBytes(subscribeCount, 2, true), 0);
            if (unSubscribeCount > 0) 
                requestUnSubscribes.patchBytes(NumberUtils.toBytes(unSubscribeCount, 2, true), 0);
            if (updateCount > 0)
                updateSubscribes.patchBytes(NumberUtils.toBytes(updateCount, 2, true), 0);

            return true;
        }
        return false;

        } catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 订阅项注册或订阅项更新
     * 
     * @param subscriber 订阅者
     * @param index 订阅索引号
     * @return 订阅项ID
     */
    public int subscribe(Database subscriber, int index) {
        short id=0;

        synchronized (lock) {
            // Both the lookup key and the topic come from the subscriber's slot at index; the key
            // is that slot's cursor, with the subscriber's flags as class.
            Cursor2 cursor = subscriber.openCursor(index);
            Table2 table = subscriber.openTable(index);

            SearchResult searchResult = search(subscriber.getFlags(), cursor);
            ComplexSubscribeTopic entry;
            // An equal key reuses the existing entry and its id, so subscribers with the same
            // flags and indicators share one entry.
            if(searchResult.isFound()) {
                entry = (ComplexSubscribeTopic)entries.elementAt(searchResult.getIndex());
                id = entry.getSubscribId();
            } else {
                id = nextId();
                entry = new ComplexSubscribeTopic(id, subscriber.getFlags(), cursor);
                // Inserting at the insertion point keeps entries ordered for later searches; the
                // cursor passed in becomes the new entry's key.
                entries.insertElementAt(entry, searchResult.getIndex());
            }

            entry.addTopic(cursor, table);
        }
        

        //订阅项变更后通知
        SearchResult searchResult = new SearchResult();
        // Notification runs outside lock and carries a fresh SearchResult, not the one from the
        // lookup.
        notifier.onContent(searchResult);
        
        return id;
    }

     /**
     * 订阅项退订
     * 
     * @param subscriber 订阅者
     * @param index 订阅索引号
     */
    public void unsubscribe(Database subscriber, int index) {
        SearchResult searchResult;

        synchronized (lock) {
            Cursor2 cursor = subscriber.openCursor(index);
            Table2 table = subscriber.openTable(index);

            searchResult = search(subscriber.getFlags(), cursor);
            if (searchResult.isFound()) {
                ComplexSubscribeTopic entry=(ComplexSubscribeTopic)entries.elementAt(searchResult.getIndex());
                // Only the topic is removed here; entries shrinks only through removeEmpty and
                // clearEntries.
                entry.removeTopic(cursor, table);
                entry.getTopicCount();
	        }
        }
       
        //订阅项变更后通知
        if(searchResult.isFound()) {
            searchResult = new SearchResult();
            notifier.onContent(searchResult);
        }
    }

    /**
     * Resets the status of each entry's merged content while leaving the entries themselves in
     * place.
     */
    public synchronized void refreshAll() {
        for(int i=0; i<entries.size(); i++) {
            ComplexSubscribeTopic entry = (ComplexSubscribeTopic)entries.elementAt(i);		
            entry.getMergedContent().resetStatus();
        }
    }
}
