/*
 * Adapts one subscriber to the Database interface. It registers itself with the manager when
 * constructed and owns a list of slots, each pairing an indicator cursor with a payload table.
 * getSize creates an empty slot and returns its index. lookup and select pass that index to the
 * manager's subscribe and unsubscribe, which read the slot back through openCursor and openTable.
 */
package app.subscribe;

import sky.data.model.Cursor2;
import sky.data.model.Database;
import sky.data.model.Table2;

import java.util.Vector;

/**
 * 订阅项封装
 */
public class Subscription implements Database {
    
    public SubscribeManager manager;
    public byte type;
    public Vector slots;

    public int id;

    public Subscription(SubscribeManager manager, byte type) {
        this.manager = manager;
        this.type = type;
        slots = new Vector();
        // register returns this object's position in the manager's subscriber list, which is kept
        // as the id.
        id = manager.register(this);
    }

    @Override
    public Table2 openTable(int index) {
        if(index>=0&&index<slots.size()) {
            return ((TopicSlot)slots.elementAt(index)).getPayload();
        }
        return null;
    }

    @Override
    public Cursor2 openCursor(int index) {
        if(index>=0&&index<slots.size()) {
            return ((TopicSlot)slots.elementAt(index)).getIndicators();
        }

        return null;        
    }

    @Override
    public byte getFlags() {
        return type;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getSize() {
        TopicSlot topicSlot = new TopicSlot();
        topicSlot.setIndicators(new IndicatorList());
        topicSlot.setPayload(new ShortIdList());

        slots.addElement(topicSlot);
        return slots.size()-1;
    }

    @Override
    public int lookup(int index) {
        int id = manager.subscribe(this, index);
        return id;
    }

    @Override
    public void select(int index) {
        try {
            manager.unsubscribe(this, index);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
