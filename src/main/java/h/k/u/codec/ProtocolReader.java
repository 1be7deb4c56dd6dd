package h.k.u.codec;

import app.indicator.IndicatorMap;
import cosmos.model.IndicatorGroup;
import cosmos.model.IndicatorValue;
import cosmos.model.QuoteSession;

/**
 * 解析一帧 Speed 应答（PacketDecoder 拆出的帧体），字段与请求相同，都是 TlvReader/TlvEncoder 的变长编码
 * （类型、序号、个数和 id 按 encodeInt 无符号读，错误码和时间戳按 encodeLong 有符号读）：
 * <ul>
 * <li>类型（int）；58 心跳、26 无内容：只有类型</li>
 * <li>61 错误：错误码（int）、出错的请求类型（int）</li>
 * <li>80 登录应答：两个成交服务地址（string）</li>
 * <li>其余（行情）：请求序号（int）、时间戳（long）、代码个数，每个代码：代码（oid）、指标个数，
 *     每个指标：指标 id（int）、值（string）</li>
 * </ul>
 * 返回 {类型, 其余字段...}，行情为 {类型, QuoteSession}。
 */
public final class ProtocolReader {

    private ProtocolReader() {
    }

    public static Object[] readFields(byte[] bytes) {
        TlvReader reader = new TlvReader(bytes);
        int type = reader.readUnsignedInt();
        switch (type) {
            case 58:
            case 26:
                return new Object[]{type};
            case 61: {
                int code = reader.readSignedInt();
                int type2 = reader.readUnsignedInt();
                return new Object[]{type, code, type2};
            }
            case 80: {
                String first = reader.readString();
                String second = reader.readString();
                return new Object[]{type, first, second};
            }
            default:
                return new Object[]{type, readSession(reader)};
        }
    }

    private static QuoteSession readSession(TlvReader reader) {
        QuoteSession session = new QuoteSession();
        session.status = reader.readUnsignedInt();
        session.timestamp = reader.readSignedLong();
        int codeCount = reader.readUnsignedInt();
        for (int i = 0; i < codeCount; i++) {
            String code = reader.readOid();
            if (i == 0) {
                session.name = code;
            }
            IndicatorGroup group = new IndicatorGroup();
            group.name = code;
            int indicatorCount = reader.readUnsignedInt();
            for (int j = 0; j < indicatorCount; j++) {
                IndicatorValue value = new IndicatorValue();
                value.numericCode = reader.readUnsignedInt();
                value.indicatorCode = IndicatorMap.getName(value.numericCode);
                value.value = reader.readString();
                value.primaryId = i;
                value.secondaryId = j;
                value.ready = true;
                value.valid = true;
                group.addIndicator(value);
                session.valueTable.put(value);
                session.indicatorMap.addIndicator(value);
            }
            session.groupMap.addGroup(group);
            session.groupMap.groupKeys.add(code);
            session.valueTable.keyOrder.add(code);
        }
        return session;
    }
}
