/*
 * Groups indicator values by group name. addGroup ignores null and replaces any group with the
 * same name. groupKeys is filled separately, for example by IndicatorUtils.applyComposite.
 */
package cosmos.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代码分组集合。
 */
public class CodeGroups {

    public Map<String, IndicatorGroup> groups = new HashMap<>();
    public List<String> groupKeys = new ArrayList<>();

    public void addGroup(IndicatorGroup group) {
        if (group == null) {
            return;
        }
        groups.put(group.name, group);
    }
}
