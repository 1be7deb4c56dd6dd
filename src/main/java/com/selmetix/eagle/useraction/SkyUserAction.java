/*
 * Encodes a list of user actions into a binary packet body and hands it to the SkyProcessor
 * default sender, with a new SkyUserAction registered as the packet's receiver. The body is a
 * short action count; each action then has a -1 marker byte, its time, its action name, its
 * terminal type, and a short count of non-null params, each written as a marker byte plus name and
 * value strings. When a reply message arrives, onSkyMessageReceive notifies the listener given at
 * send time, passing null data.
 */
package com.selmetix.eagle.useraction;

import app.net.ServerNameHolder;
import app.sky.listener.SkyDataListener;
import app.sky.listener.SkyMessageListener;
import app.sky.listener.SkyResultListener;

import com.selmetix.init.iface.IData;

import com.selmetix.sky.SkyProcessor;
import com.selmetix.sky.api.data.SkyMessage;

import sky.codec.Packet;
import sky.protocol.codec.PacketStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class SkyUserAction implements SkyMessageListener {
    /**
     * Copied into every packet's appClass by sendActions; being public and static, a change
     * affects all later sends.
     */
    public static int appClass = 1010;
    public SkyDataListener callback;

    public SkyUserAction(SkyDataListener l) {
        this.callback = l;
    }

    /**
     * Encodes the actions into a packet and sends it; returns -1 when there is nothing to send.
     */
    public static int sendActions(List<UserActionData> actions, SkyResultListener l) {
        // Null or empty lists send nothing and return -1.
        if (actions != null && actions.size() > 0) {
            PacketStream ps = new PacketStream();
            try {
                // Counts above Short.MAX_VALUE wrap when cast to short.
                ps.writeShort((short) actions.size());
                for (UserActionData action : actions) {
                    ps.writeByte((byte) -1);
                    ps.writeLong(action.ActionTime);
                    ps.writeShortPrefixedString(action.Action);
                    ps.writeShortPrefixedString(action.TerminalType);
                    if (action.Params != null && action.Params.length != 0) {
                        // The count written must match the entries written, so null params are
                        // counted out first and skipped in the same order below; e.g. {a, null, b}
                        // writes count 2, then a and b.
                        int count = 0;
                        for (ParamItem item : action.Params) {
                            if (item != null) {
                                count++;
                            }
                        }
                        ps.writeShort((short) count);
                        for (int i = 0; i < action.Params.length; i++) {
                            if (action.Params[i] != null) {
                                ps.writeByte((byte) -1);
                                ps.writeShortPrefixedString(action.Params[i].ParamName);
                                ps.writeShortPrefixedString(action.Params[i].ParamValue);
                            }
                        }
                        // Skips the zero count below, which is written only for actions whose
                        // Params is null or empty.
                        continue;
                    }
                    ps.writeShort((short) 0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Packet packet = new Packet();
            packet.appClass = appClass;
            packet.commandId = 850;
            packet.body = ps.toByteArray();
            packet.bodysize = packet.body.length;
            packet.receive = new SkyUserAction(l);
            ServerNameHolder holder = new ServerNameHolder();
            // Labels the packet for logging with action names each followed by "/", e.g. actions
            // "click" and "view" give "ACTION：click/view/".
            holder.name = "ACTION：" + describeActions(actions);
            packet.skylog = holder;
            // Returns whatever the default sender returns.
            return SkyProcessor.getInstance().sendDefault(packet);
        }
        return -1;
    }


    public static class ParamItem implements Serializable {
        public String ParamName;
        public String ParamValue;

        public ParamItem(String name, String value) {
            ParamName = name;
            ParamValue = value;
        }
    }

    /**
     * Builds the "/"-terminated name list used for the log label; an empty list gives "".
     */
    public static String describeActions(List<UserActionData> actions) {
        String debugString = "";
        for (UserActionData action : actions) {
            debugString += (action.Action + "/");
        }
        return debugString;
    }

    @Override
    public void onSkyMessageReceive(SkyMessage paramSkyMessage) {
        if (callback != null)
            callback.onSkyData(null);
    }

    /**
     * One action record in the layout sendActions writes; Params may be null.
     */
    public static class UserActionData implements Serializable, IData {
        public String Action;
        public long ActionTime;
        public String TerminalType;
        public ParamItem[] Params;
    }
}
