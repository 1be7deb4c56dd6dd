/*
 * Groups one subscription id and class with its topics, each mapped to a table of indicator ids.
 * topics and contents are parallel Vectors: the Cursor2 at one position owns the Table2 at the
 * same position. addTopic and removeTopic first trim the caller's table against the stored one, so
 * only ids newly added or actually removed reach mergedContent, which keeps one reference per
 * topic per id. mergeTopics builds subscribeTopic from the constructor's Cursor2.
 */
package app.subscribe;

import sky.data.model.Cursor2;
import sky.data.model.Table2;

import java.util.Vector;

public class ComplexSubscribeTopic {

    public short subscribId;
    public byte subscribeClass;
    public ComplexSubscribeContent mergedContent;
    public Vector topics;
    public Vector contents;
    public Cursor2 subscribeTopic;

    public ComplexSubscribeTopic(short subscribId, byte subscribeClass, Cursor2 id) {
        this.mergedContent = new ComplexSubscribeContent();
        // Runs before topics and contents exist; mergeTopics reads only its argument.
        this.subscribeTopic = this.mergeTopics(id);
        this.subscribId = subscribId;
        this.subscribeClass = subscribeClass;
        this.topics = new Vector();
        this.contents = new Vector();
    }

    public void addTopic(Cursor2 id, Table2 content) {
        int index = this.indexOfTopic(id);
        if (index != -1) {
            // For a known topic the caller's table is trimmed to ids not yet stored, and those ids
            // are added to the stored table, so mergedContent counts each id once per topic.
            this.removeMatching((Table2)this.contents.elementAt(index), content);
        } else {
            this.topics.addElement(id);
            // A new topic stores a copy, so the stored table is independent of the caller's table.
            this.contents.addElement(content.copy());
        }
        this.mergedContent.addContent(content);
    }

    // adds the ids of content to stored; ids that were already stored are dropped from content
    public void removeMatching(Table2 stored, Table2 content) {
        // Iterates backward because dropping entry i from content leaves lower positions
        // unchanged.
        for (int i = content.getCount() - 1; i >= 0; --i) {
            if (stored.remove(content.getShortAt(i))) continue;
            content.setCurrent(i);
        }
    }

    // removes the ids of content from stored; ids that were not stored are dropped from content
    public void removeUnmatched(Table2 stored, Table2 content) {
        // Also backward, for the same reason; what remains in content is exactly the ids taken out
        // of stored.
        for (int i = content.getCount() - 1; i >= 0; --i) {
            if (stored.contains(content.getShortAt(i))) continue;
            content.setCurrent(i);
        }
    }

    public void removeTopic(Cursor2 id, Table2 content) {
        int index = this.indexOfTopic(id);
        if (index != -1) {
            Table2 table = (Table2)this.contents.elementAt(index);
            this.removeUnmatched(table, content);
            this.mergedContent.removeContent(content);
            // A topic whose table is now empty is removed from both parallel Vectors at the same
            // position to keep them aligned.
            if (table.getCount() <= 0) {
                this.topics.removeElementAt(index);
                this.contents.removeElementAt(index);
            }
        }
    }

    public ComplexSubscribeContent getMergedContent() {
        return this.mergedContent;
    }

    public short getSubscribId() {
        return this.subscribId;
    }

    public byte getSubscribeClass() {
        return this.subscribeClass;
    }

    public int getTopicCount() {
        return this.contents.size();
    }

    public Cursor2 getSubscribeTopic() {
        return this.subscribeTopic;
    }

    public Cursor2 getTopic(int idx) {
        if (idx < 0 || idx >= this.topics.size()) {
            return null;
        }
        return (Cursor2)this.topics.elementAt(idx);
    }

    public final int indexOfTopic(Cursor2 id) {
        // Uses Vector.indexOf, so a topic matches by its equals method; the result is -1 when the
        // topic is absent.
        return this.topics.indexOf(id);
    }

    public final Cursor2 mergeTopics(Cursor2 id) {
        Cursor2 result = new IndicatorList();
        for (int i = 0; i < id.getCount(); ++i) {
            Vector v = id.getRange(i);
            for (int j = 0; j < v.size(); ++j) {
                // Every name in row i's range is stored under that row's short id in the new list.
                result.putName(id.getShortAt(i), (String)v.elementAt(j));
            }
        }
        return result;
    }

    public String toString() {
        return "ComplexSubscribeTopic{subscribId=" + this.subscribId + ", subscribeClass=" + this.subscribeClass + ", mergedContent=" + (this.mergedContent == null ? "null" : this.mergedContent.toString()) + ", subscribeTopic=" + (this.subscribeTopic != null && this.subscribeTopic.getRows() != null ? this.subscribeTopic.getRows().toString() : "null") + '}';
    }
}
