package app.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PinyinTableTest {
    // The contacts index sorts and groups by these: one name from each fill method's range.
    @Test
    public void encodesNamesFromEveryPartOfTheTable() {
        assertEquals("a", PinyinTable.encode("阿", false));
        assertEquals("fang", PinyinTable.encode("方", false));
        assertEquals("li", PinyinTable.encode("李", false));
        assertEquals("ma", PinyinTable.encode("马", false));
        assertEquals("sun", PinyinTable.encode("孙", false));
        assertEquals("wang", PinyinTable.encode("王", false));
        assertEquals("zhang", PinyinTable.encode("张", false));
    }

    @Test
    public void firstLettersOnlyAndUnknownCharactersSkipped() {
        assertEquals("zsf", PinyinTable.encode("张三丰", true));
        assertEquals("lizi9", PinyinTable.encode("李子9", false));
        assertEquals("wh", PinyinTable.encode("王-华", true));
        assertNull(PinyinTable.encode(null, true));
    }
}
