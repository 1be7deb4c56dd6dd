/*
 * Hands out wrapping sequence numbers from one lazily created shared instance: serial numbers
 * cycle from 1 to 4095, and session ids run from 0x1000 to 0x7FFE.
 */
package sky.protocol.codec;

public class SerialGenerator {

    //交易流水号
    public short serialNum = 0;

    // 会话Id，范围为[0x1000, 0x7FFF)
    public short sessionId = 0x1000;

    public static SerialGenerator generator;

    public static synchronized SerialGenerator getInstance() {
        if (generator == null) {
            generator = new SerialGenerator();
        }
        return generator;
    }

    public synchronized short nextSessionId() {
        getInstance().sessionId++;
        if (getInstance().sessionId < 0x1000) {
            getInstance().sessionId = 0x1000;
        }
        if (getInstance().sessionId == 0x7FFF) {
            getInstance().sessionId = 0x1000;
        }
        return getInstance().sessionId;
    }

    /**
     * 获取流水号,1计数,重复;
     */
    public synchronized short nextSerialNum() {
        // Both methods advance the singleton's fields even when called on another instance. A
        // serial of 4095 increments to 4096 and wraps to 1, so 0 is never returned.
        getInstance().serialNum++;
        if (getInstance().serialNum >= 0x1000) {
            getInstance().serialNum = 1;
        }
        return getInstance().serialNum;
    }
}
