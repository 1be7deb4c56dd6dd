package app.pinyin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PinyinTable {
    public static Map<String, String> charToPinyin = Collections.synchronizedMap(new HashMap<String, String>());
    static {
        initCharMap();
        fillPinyinTable();
        populate();
        populateMore();
        loadTable();
        loadPinyinEntries();
        populateFurther();
        loadPinyin();
    }

    /***
     * @param sText Input String (Chinese Character)
     * @param bIsFirstLetterOnly if only the first letter of the pinyin will be output
     * @return the pinyin of the input, or null if the input is null; characters without an entry are skipped
     */
    public static String encode(String sText, boolean bIsFirstLetterOnly)
    {
        StringBuffer buffer = new StringBuffer();

        if (sText == null) {
            return null;
        }
        try {
            for (int i = 0; i < sText.length(); i++)
        {
            String sValue = charToPinyin.get(sText.substring(i, i + 1));
            if (sValue!= null && !sValue.equals("")) {
            if (bIsFirstLetterOnly) {
                buffer.append(sValue.substring(0, 1));
            } else {
                buffer.append(sValue);
            }
            }
        }
        } catch(Exception e){
            e.printStackTrace();
        }
        return buffer.toString();
    }

    // ASCII letters map to their lowercase form, digits to themselves.
    public static void initCharMap()
    {
        charToPinyin.put("a", "a");
        charToPinyin.put("b", "b");
        charToPinyin.put("c", "c");
        charToPinyin.put("d", "d");
        charToPinyin.put("e", "e");
        charToPinyin.put("f", "f");
        charToPinyin.put("g", "g");
        charToPinyin.put("h", "h");
        charToPinyin.put("i", "i");
        charToPinyin.put("j", "j");
        charToPinyin.put("k", "k");
        charToPinyin.put("l", "l");
        charToPinyin.put("m", "m");
        charToPinyin.put("n", "n");
        charToPinyin.put("o", "o");
        charToPinyin.put("p", "p");
        charToPinyin.put("q", "q");
        charToPinyin.put("r", "r");
        charToPinyin.put("s", "s");
        charToPinyin.put("t", "t");
        charToPinyin.put("u", "u");
        charToPinyin.put("v", "v");
        charToPinyin.put("w", "w");
        charToPinyin.put("x", "x");
        charToPinyin.put("y", "y");
        charToPinyin.put("z", "z");
        charToPinyin.put("A", "a");
        charToPinyin.put("B", "b");
        charToPinyin.put("C", "c");
        charToPinyin.put("D", "d");
        charToPinyin.put("E", "e");
        charToPinyin.put("F", "f");
        charToPinyin.put("G", "g");
        charToPinyin.put("H", "h");
        charToPinyin.put("I", "i");
        charToPinyin.put("J", "j");
        charToPinyin.put("K", "k");
        charToPinyin.put("L", "l");
        charToPinyin.put("M", "m");
        charToPinyin.put("N", "n");
        charToPinyin.put("O", "o");
        charToPinyin.put("P", "p");
        charToPinyin.put("Q", "q");
        charToPinyin.put("R", "r");
        charToPinyin.put("S", "s");
        charToPinyin.put("T", "t");
        charToPinyin.put("U", "u");
        charToPinyin.put("V", "v");
        charToPinyin.put("W", "w");
        charToPinyin.put("X", "x");
        charToPinyin.put("Y", "y");
        charToPinyin.put("Z", "z");
        charToPinyin.put("0", "0");
        charToPinyin.put("1", "1");
        charToPinyin.put("2", "2");
        charToPinyin.put("3", "3");
        charToPinyin.put("4", "4");
        charToPinyin.put("5", "5");
        charToPinyin.put("6", "6");
        charToPinyin.put("7", "7");
        charToPinyin.put("8", "8");
        charToPinyin.put("9", "9");
    }

}
