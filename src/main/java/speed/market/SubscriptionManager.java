/*
 * Keeps one watch per user and a shared index from code to indicator id to a live IndicatorValue,
 * whose status field counts how many watches use it. subscribe raises those counts and asks
 * owner.subscribeSwap for codes that gained ids; when no code did, it re-sends snapshots to every
 * watcher. unsubscribe lowers the counts, drops entries that reach zero and sends cancels grouped
 * by identical id sets. applyQuote copies incoming values into the indexed objects and, when
 * asked, pushChanged sends throttled snapshots to the watchers whose codes and ids overlap the
 * quote. Each snapshot is a new QuoteSession built from the indexed objects and handed to
 * owner.deliverResult.
 */
package speed.market;

import app.speed.SpeedInnerApi;
import cosmos.model.IndicatorGroup;
import cosmos.model.IndicatorValue;
import cosmos.model.QuoteSession;
import speed.model.CodeWatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionManager {
    /**
     * Keyed by userId, and that key becomes the status of every snapshot sent to that watcher; a
     * second subscribe with the same userId replaces the stored watch.
     */
    public Map<Integer, CodeWatch> subscriptions = new HashMap<>();
    /** 「完整代码」和「原始指数ID」的索引，快速找到指标通知和相关处理 */
    public Map<String, Map<Integer, IndicatorValue>> symbolIndex = new HashMap<>();

    /**
     * Receives the subscribe and cancel requests and the finished snapshots.
     */
    public SpeedInnerApi owner;

    public SubscriptionManager(SpeedInnerApi owner) {
        this.owner = owner;
    }

    public int size() {
        return subscriptions.size();
    }

    /**
     * id 无序列表相等
     */
    public final boolean sameIds(List<Integer> a, List<Integer> b) {
        // If either list is null the result is false, even when both are null.
        if (a == null || b == null) {
            return false;
        }
        if (a.size() != b.size()) {
            return false;
        }
        // Order is ignored, so [3,5] and [5,3] count as equal.
        for (Integer count : a) {
            if (!b.contains(count)) {
                return false;
            }
        }
        return true;
    }

    public final boolean matchesQuote(CodeWatch value, QuoteSession quote) {
        // The ids are copied into a plain list so that each boxed numericCode can be tested with
        // contains.
        List<Integer> temp = new ArrayList<>();
        for (Integer item : value.ids) {
            temp.add(Integer.valueOf(item));
        }

        boolean contains = false;
        // Codes missing from the quote are skipped. The first code whose group holds an indicator
        // with a watched numericCode ends the scan with true.
        for (String code : value.codes) {
            IndicatorGroup group = quote.groupMap.groups.get(code);
            if (group != null) {
                for (Map.Entry<String, IndicatorValue> iv : group.indicatorsByCode.entrySet()) {
                    if (temp.contains(iv.getValue().numericCode)) {
                        contains = true;
                    }
                }
                // contains is only ever set to true, so testing it after each group stops at the
                // first matching code.
                if (contains) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 应用对象按照 事件处理
     * @param quote
     * @param requestId 为1时推送给相关订阅
     */
    public void applyQuote(QuoteSession quote, int requestId) {
        // Only codes already in symbolIndex, and ids already registered under them, are updated;
        // everything else in the quote is ignored.
        for (Map.Entry<String, IndicatorGroup> entry : quote.groupMap.groups.entrySet()) {

            String code = entry.getKey();
            IndicatorGroup group = entry.getValue();

            Map<Integer, IndicatorValue> indicatorMap = symbolIndex.get(code);
            if (indicatorMap != null) {
                for (Map.Entry<String, IndicatorValue> temp : group.indicatorsByCode.entrySet()) {
                    IndicatorValue indi = temp.getValue();

                    // The index is keyed by numericCode, the same value that subscribers pass as
                    // ids.
                    IndicatorValue update = indicatorMap.get(indi.numericCode);
                    if (update != null) {
                        // Fields are copied into the existing object rather than replacing it, so
                        // snapshots built later from the index see the new values; status is left
                        // alone, which keeps the reference count.
                        update.indicatorCode = indi.indicatorCode;
                        update.numericCode = indi.numericCode;
                        update.minValue = indi.minValue;
                        update.maxValue = indi.maxValue;
                        update.value = indi.value;
                    }
                }
            }
        }

        // 需要推送
        if (requestId == 1) {
            // Other requestId values only refresh the index and notify nobody.
            pushChanged(quote);
        }
    }

    /**
     * 重新推送全部订阅
     */
    public final void resubscribeAll() {
        // Unlike pushChanged, this ignores interval and lastTime and sends to every watcher at
        // once.
        for (Map.Entry<Integer, CodeWatch> entry : subscriptions.entrySet()) {
            pushSnapshot(entry.getValue(), entry.getKey());
        }
    }

    /**
     * 推送
     * @param value
     * @param id
     */
    public final void pushSnapshot(CodeWatch value, int id) {
        // status carries the subscriber key so that the delivered session can be matched to its
        // watch; requestId is set to 72 for every snapshot.
        QuoteSession quote = new QuoteSession();
        quote.status = id;
        quote.requestId = 72;

        // Codes form the rows and ids form the columns. A found indicator gets primaryId m and
        // secondaryId n, its position in that grid.
        for (int m = 0; m < value.codes.length; ++m) {
            IndicatorGroup group = new IndicatorGroup();

            group.name = value.codes[m];
            Map<Integer, IndicatorValue> indicatorMap = symbolIndex.get(group.name);

            for (int n = 0; n < value.ids.size(); ++n) {
                IndicatorValue indi = null;
                if (indicatorMap != null) {
                    indi = indicatorMap.get(value.ids.get(n));
                }

                if (indi != null) {
                    // 所有组共用一份指标顺序，最多取ids.size()个
                    if (quote.groupMap.groupKeys.size() < value.ids.size()) {
                        quote.groupMap.groupKeys.add(indi.indicatorCode);
                    }
                    indi.primaryId = m;
                    indi.secondaryId = n;
                    group.addIndicator(indi);
                    quote.valueTable.put(indi);
                }
            }

            // 加入分组
            quote.groupMap.addGroup(group);
        }

        // keyOrder定义的key顺序(id)，存放数据的行列结构
        quote.valueTable.colA = quote.groupMap.groupKeys.size();
        quote.valueTable.colB = value.codes.length;
        quote.valueTable.keyOrder = quote.groupMap.groupKeys;

        owner.deliverResult(quote);
    }

    /**
     * 推送变化的数据
     * @param quote
     */
    public final void pushChanged(QuoteSession quote) {
        // 遍历数据
        for (Map.Entry<Integer, CodeWatch> entry : subscriptions.entrySet()) {
            int outerId = entry.getKey();
            CodeWatch value = entry.getValue();
            // 是否有选项交叉
            boolean contains = matchesQuote(value, quote);

            if (contains == true) {
                // A lastTime of 0 means nothing has been pushed yet. Otherwise more than interval
                // milliseconds must have passed; for example, with an interval of 500 and a last
                // push 300 ms ago, this watcher is skipped.
                if (value.lastTime == 0 || System.currentTimeMillis()-value.lastTime > value.interval) {
                    value.lastTime = System.currentTimeMillis();
                    pushSnapshot(value, outerId);
                }
            }
        }
    }

    /**
     * Stores the watch first, then brings the index up to date for each code, counting one more
     * reference per (code, id) pair.
     */
    public void subscribe(String[] codes, List<Integer> ids, int userId, int interval) {
        // 缓存订阅
        subscriptions.put(userId, new CodeWatch(codes, ids, interval));

        // 检测索引中是否都有
        List<String> tmpCodes = new ArrayList<>();

        for (String code : codes) {
            // 对索引检测和更新
            Map<Integer, IndicatorValue> indicatorMap = symbolIndex.get(code);

            // A code not yet indexed gets every id with a count of 1 and is queued for a subscribe
            // request.
            if (indicatorMap == null) {
                Map<Integer, IndicatorValue> map = new HashMap<>();
                for (Integer id : ids) {
                    IndicatorValue iv = new IndicatorValue();
                    iv.status = 1;
                    map.put(id, iv);
                }

                symbolIndex.put(code, map);
                tmpCodes.add(code);
            } else {
                // 存在，检查id是否都有
                boolean hasUnknown = false;
                // For a known code, existing ids gain a reference and missing ids start at 1; the
                // code is requested again only if some id was missing.
                for (Integer id : ids) {

                    IndicatorValue iv = indicatorMap.get(id);
                    if (iv == null) {
                        iv = new IndicatorValue();
                        // 订阅数
                        iv.status = 1;
                        indicatorMap.put(id, iv);

                        hasUnknown = true;
                    } else {
                        // 累加引用
                        iv.status++;
                    }
                }

                if (hasUnknown == true) {
                    tmpCodes.add(code);
                }
            }
        }

        if (!tmpCodes.isEmpty()) {
            // The request carries the full ids list for the queued codes, not just the new ids;
            // the cancel pair of arguments stays null.
            owner.subscribeSwap(tmpCodes.toArray(new String[0]), ids, null, null, userId);
        } else {
            // When every (code, id) pair was already indexed, the data is held already, so all
            // watchers, not only this one, are sent a snapshot at once.
            resubscribeAll();
        }
    }

    /**
     * 取消订阅
     * @param userId
     */
    public void unsubscribe(int userId) {
        // An unknown userId removes nothing and sends no request.
        CodeWatch watch = subscriptions.get(userId);

        // 直接删掉
        subscriptions.remove(userId);

        if (watch != null) {
            // 检查-对索引检测和更新
            List<String> prepareQuoteCode = new ArrayList<>();
            List<List<Integer>> prepareQuoteIds = new ArrayList<>();

            for (String code : watch.codes) {
                Map<Integer, IndicatorValue> indicatorMap = symbolIndex.get(code);

                if (indicatorMap != null) {

                    List<Integer> canceIds = new ArrayList<>();
                    for (Integer id : watch.ids) {

                        IndicatorValue iv = indicatorMap.get(id);

                        if (iv != null) {
                            // 引用减少
                            iv.status--;

                            // 关注数为0
                            if (iv.status == 0) {
                                indicatorMap.remove(id);
                                canceIds.add(id);
                            }
                        }
                    }

                    // 有关注数归零的id，需要取消订阅
                    if (!canceIds.isEmpty()) {
                        prepareQuoteCode.add(code);
                        prepareQuoteIds.add(canceIds);
                    }

                    // 关注数为0
                    if (indicatorMap.isEmpty()) {
                        // 删除掉
                        symbolIndex.remove(code);
                    }
                }
            }

            // 按照id分组
            List<List<String>> queryCode = new ArrayList<>();
            List<List<Integer>> queryIds = new ArrayList<>();
            // 分组遍历后归组
            for (int i = 0; i < prepareQuoteCode.size(); ++i) {
                boolean add = false;

                if (!queryCode.isEmpty()) {
                    // 有已经存在的组
                    for (int m = 0; m < queryIds.size(); ++m) {
                        boolean same = sameIds(queryIds.get(m), prepareQuoteIds.get(i));
                        if (same) {
                            queryCode.get(m).add(prepareQuoteCode.get(i));
                            add = true;
                            break;
                        }
                    }
                }

                // 新的组合
                if (!add) {
                    String code = prepareQuoteCode.get(i);
                    List<String> dv = new ArrayList<>();
                    dv.add(code);
                    queryCode.add(dv);
                    queryIds.add(prepareQuoteIds.get(i));
                }
            }

            // 取消订阅
            for (int i = 0; i < queryCode.size(); ++i) {
                List<Integer> ids = queryIds.get(i);
                // Cancels travel in the third and fourth arguments, with the add pair left null.
                owner.subscribeSwap(null, null, queryCode.get(i).toArray(new String[0]), ids, userId);
            }
        }

    }


}
