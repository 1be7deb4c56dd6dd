/*
 * Matches replies to waiting requests through a fixed table of 4096 slots indexed by serial
 * number. A caller registers its key and then blocks in waitForMessage, while the receiving side
 * calls deliver with the same key to store the message and wake the waiter under the slot's lock.
 */
package sky.protocol.codec;

import com.selmetix.sky.api.SkyInitApi;
import com.selmetix.sky.api.data.Message;
import com.selmetix.sky.utils.Assist;
import com.selmetix.sky.utils.Threading;

public class ResponseDispatcher {
    /**
     * 默认槽位 4096个
     */
    public  final Slot[] slots = new Slot[4096];//定义一个容量为4096的数组

    /**
     * 接收消息
     */
    public  void deliver(int key, Message msg) {
        // Out-of-range keys and missing or unregistered slots drop the message silently, so a
        // reply arriving after unregister is discarded.
        if (key >= 0 && key < 4096) {//0-4096
            if (slots[key] != null) {
                if (slots[key].isInUse()){
                    synchronized (slots[key]){
                        slots[key].setMessage(msg);
                        Assist.notify(slots[key]);
                    }
                }
            }
        }
    }

    /**
     * 注册
     */
    public synchronized  boolean register(int key) {
        if (key >= 0 && key < 4096) {
            //已经存在并且被其它操作占用
            if (slots[key] != null && slots[key].isInUse()) {
                return false;
            }
            // A fresh Slot replaces the old one, which drops any message left over from the key's
            // previous use.
            slots[key] = new Slot();
            slots[key].setInUse(true);//占用
            return true;
        } else if (SkyInitApi.isDebugMode()) {
            throw new RuntimeException(" serialNum 不能超过4096");
        }
        return false;
    }

    /**
     * 撤销注册
     */
    public synchronized void unregister(int key) {
        if (key >= 0 && key < 4096) {
            if (slots[key] == null) {
                throw new NullPointerException("the serialnum :" + key + " is not registered");
            }
            // Only marks the slot free; the slot object and any stored message remain until the
            // next register replaces them.
            slots[key].setInUse(false);//撤销注册
        }
    }

    /**
     * 等待结果
     */
    public  Message waitForMessage(int key, long ms) {
        // There is no range check here, and key must already be registered, because a null slot
        // makes the synchronized block throw NullPointerException.
        synchronized (slots[key]) {
            Message result= null;
            try {
                // The timeout is split into ten waits of ms/10, so 3000 ms gives up to ten 300 ms
                // waits. The message is checked before each wait, which catches a reply delivered
                // before the waiter arrived.
                long aa = ms / 10;
                for (int i = 0; i < 10; i++) {
                    if (slots[key].getMessage() != null) {//跳出等待
                        break;
                    }
                    //防止死在下面
                    Assist.wait(slots[key], aa);//继续等待
                }
                result = slots[key].getMessage();
                if (result!=null) {//有结果
                    slots[key].setMessage(null);
                    slots[key].setInUse(false);//撤销注册
                    return result;
                }
            }catch (Exception e){
                unregister(key);
            }
            // On timeout the slot stays in use, so the caller must unregister it before the key
            // can be registered again.
            return null;
        }
    }

    /**
     * 槽位
     */
    public static class Slot extends Threading {
        public Message message = null;//消息结果
        /**
         * 是否被占用
         */
        public boolean inUse = false;

        /**
         * 获取接收到的消息
         */
        public Message getMessage() {
            return message;
        }

        public boolean isInUse() {
            return inUse;
        }

        public void setMessage(Message msg) {
            this.message = msg;
        }

        public void setInUse(boolean inUse) {
            this.inUse = inUse;
        }
    }
}
