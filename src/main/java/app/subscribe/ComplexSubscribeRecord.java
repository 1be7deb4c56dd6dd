/*
 * Per-indicator state for ComplexSubscribeContent: refCount counts references added by addContent,
 * completeTag is set when resetStatus flips a record that collectChanges wrote for subscribing,
 * and statusLockTag marks a record written by collectChanges that is awaiting resetStatus.
 */
package app.subscribe;

public class ComplexSubscribeRecord {
    public short indicatorId;
    public short refCount;
    public boolean completeTag;
    public boolean statusLockTag;

    public short getIndicatorId(){
        return indicatorId;
    }

    public short getRefCount() {
        return refCount;
    }

    public boolean isCompleteTag() {
        return completeTag;
    }

    public boolean isStatusLockTag() {
        return statusLockTag;
    }

    public void setCompleteTag(boolean completeTag) {
        this.completeTag = completeTag;
    }

    public void setIndicatorId(short indicatorId) {
        this.indicatorId = indicatorId;
    }

    public void setRefCount(short refCount) {
        this.refCount = refCount;
    }

    public void setStatusLockTag(boolean statusLockTag) {
        this.statusLockTag = statusLockTag;
    }

    public String toString() {
        return "ComplexSubscribeContentRecord{indicatorId=" + this.indicatorId + ", refCount=" + this.refCount + ", completeTag=" + this.completeTag + ", statusLockTag=" + this.statusLockTag + "}";
    }
}
