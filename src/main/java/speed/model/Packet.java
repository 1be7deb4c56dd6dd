/*
 * Bundles a protocol body held in a byte stream with its numeric protocol type and string tag.
 */
package speed.model;

import java.io.ByteArrayOutputStream;

public class Packet {
    /** 协议体 */
    public ByteArrayOutputStream buffer;
    /** 协议类型 */
    public int type;
    /** 协议标识 */
    public String tag;

    public Packet(ByteArrayOutputStream buffer, int type, String tag) {
        this.buffer = buffer;
        this.type = type;
        this.tag = tag;
    }
}
