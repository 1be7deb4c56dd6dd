/*
 * Pairs the indicator cursor that keys a subscription with the Table2 payload passed to the
 * manager alongside it; Subscription.getSize sets both.
 */
package app.subscribe;

import sky.data.model.Cursor2;
import sky.data.model.Table2;

/**
 * 订阅项的组成
 */
public class TopicSlot {
    public Cursor2 indicators;
    public Table2 payload;

    public Table2 getPayload() {
        return payload;
    }

    public Cursor2 getIndicators() {
        return indicators;
    }

    public void setPayload(Table2 payload) {
        this.payload = payload;
    }
    
    public void setIndicators(Cursor2 indicators) {
        this.indicators = indicators;
    }
}
