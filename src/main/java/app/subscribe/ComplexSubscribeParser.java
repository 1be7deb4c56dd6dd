/*
 * Decodes a list of items from a PacketStream: a little-endian short item count, then for each
 * item a short id, a short value count and that many strings, each preceded by a short length.
 * setReader must be called before parse, which appends its results to items and reports any
 * failure as false.
 */
package app.subscribe;

import sky.protocol.codec.PacketStream;

import java.util.Vector;

public class ComplexSubscribeParser {
    public Vector items = new Vector();
    public PacketStream reader;

    public boolean parse() {
        try {
            // Rebuilds the stream from the current reader's bytes; a null reader throws here and
            // parse returns false.
            this.reader = new PacketStream(this.reader.toByteArray(), 0, 0, false);
            short count = this.reader.readShortLittleEndian();
            for (int i = 0; i < count; ++i) {
                ComplexSubscribeItem item = new ComplexSubscribeItem();
                item.setId(this.reader.readShortLittleEndian());
                short valueCount = this.reader.readShortLittleEndian();
                for (int j = 0; j < valueCount; ++j) {
                    item.addValue(this.reader.readUtf8String(this.reader.readShortLittleEndian()));
                }
                this.items.addElement(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Items decoded before the failure stay in items, and a later parse appends after
            // them.
            return false;
        }
        return true;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public ComplexSubscribeItem getItem(int i) {
        if (i < 0 || i > this.items.size() - 1) {
            return null;
        }
        return (ComplexSubscribeItem)this.items.elementAt(i);
    }

    public void setReader(PacketStream reader) {
        this.reader = reader;
    }
}
