/*
 * List adapter base that derives its section index from its items: rebuildSections maps each
 * section name to a row position, sorts the names, and getSections and getPositionForSection
 * answer from that array and map. Positions are shifted by sectionOffset, and notifyDataSetChanged
 * rebuilds before notifying.
 */
package app.indexlist;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 索引栏适配器一般类
 * 可以根据数据源生成getSections()
 */
public abstract class IndexableAdapter<T extends IndexItem> extends BaseAdapter implements SectionIndexer {
    /**
     * 映射列表
     */
    public List<T> items = null;
    /**
     * 映射表
     */
    public Map<String, Integer> sectionMap = new HashMap<String, Integer>();
    /**
     * sections
     */
    public String[] sectionNames = null;
    /**
     * 偏移数量
     */
    public int sectionOffset;
    /**
     * 比较器
     */
    public Comparator<String> comparator = new Comparator<String>() {

        @Override
        public int compare(String lhs, String rhs) {

            if ("\u2191".equals(lhs)) {
                return -1;
            }
            if ("\u2191".equals(rhs)) {
                return 1;
            }

            return lhs.compareTo(rhs);
        }
    };

    public IndexableAdapter(Context context, List<T> data) {
        this(context, data, 0);
    }

    /**
     * 构造函数
     */
    public IndexableAdapter(Context context, List<T> data, int sectionOffset) {
        super();
        this.items = data;
        this.sectionOffset = sectionOffset;
        rebuildSections();
    }

    /**
     * 重建section
     */
    public void rebuildSections() {
        sectionMap.clear();

        if (null == items) {
            sectionNames = new String[0];
            return;
        }

        for (int i = 0; i < items.size(); ++i) {

            String section = items.get(i).getIndexChar();

            if ("§-".equals(section)) {
                continue;
            }

            if (TextUtils.isEmpty(section)) {
                // Unlike the letter path below, this put overwrites, so "#" can end up at a later
                // row than the first item filed under it.
                if (!TextUtils.isEmpty(items.get(i).getVal())) { //添加默认的索引“#”
                    sectionMap.put("#", i + sectionOffset);
                }
                continue;
            }
            // 将所有非A-Z 的用#表示
            section = section.toUpperCase();
            String letter = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            // Uppercased values that occur within A to Z keep their section; anything else, such
            // as "1", is filed under "#".
            if (!letter.contains(section)) {
                section = "#";
            }

            if (!sectionMap.containsKey(section)) {
                sectionMap.put(section, i + sectionOffset);
            }
        }
        if (sectionOffset > 0) {
            sectionMap.put("\u2191", 0);
        }
        List<String> keysList = new ArrayList<String>();
        keysList.addAll(sectionMap.keySet());

        //排序
        Collections.sort(keysList, comparator);
        // Example: offset 1 and index chars b, a, 1 give B→1, A→2, #→3 and ↑→0, sorted to ↑, #, A,
        // B.
        sectionNames = new String[keysList.size()];
        keysList.toArray(sectionNames);
    }

    @Override
    public int getPositionForSection(int index) {
        // Every name comes from the map's keys, so the lookup finds a value; index must lie within
        // sectionNames.
        return sectionMap.get(sectionNames[index]);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionNames;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sections are rebuilt first so observers see the new array.
        rebuildSections();
        super.notifyDataSetChanged();
    }


}
