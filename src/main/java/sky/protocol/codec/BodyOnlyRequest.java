/*
 * Sends only the message body: serialize fills serialized with the body bytes and no headers,
 * unlike DefaultRequest's 48-byte header layout, and isEncode always returns false whatever encode
 * did.
 */
package sky.protocol.codec;

import com.selmetix.sky.api.data.SkyMessage;
import com.selmetix.sky.utils.DesUtils;

public class BodyOnlyRequest extends DefaultRequest {
    public BodyOnlyRequest(SkyMessage message) {
        super(message);
    }

    @Override
    public void encode(boolean b, DesUtils desUtils, byte messageDesType) {
        requestMessage.encode(b, desUtils, messageDesType);
    }

    @Override
    public void serialize() {
        int bodyLength = requestMessage.getBodySize();
        serialized = new byte[bodyLength];
        requestMessage.serializeBody(serialized, 0, bodyLength);
    }

    @Override
    public boolean isEncode() {
        return false;
    }
}
