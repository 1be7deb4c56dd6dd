/*
 * Binds Java to a native library through JNI; the static block loads the library when the class is
 * first initialised. Seven static native methods take setup data, a language code or an image
 * given as an int array with width and height. They return ints, a String array or int arrays. Two
 * groups of int constants sit beside them: field codes prefixed TIANRUI_CARD and language codes
 * prefixed TIANRUI_LANGUAGE, which run from 1 to 70 without gaps. The shown code does no checking
 * of its own, so what arguments and results mean is set entirely by the library.
 */
package com.selvitia;

public final class Native {

  /**
   * Field codes jump from 16 to 24 and then 40, so a new code needs an unused value. The language
   * group reuses the same integers, e.g. 40 is both TIANRUI_CARD_NOTE and
   * TIANRUI_LANGUAGE_LITHUANIAN, so a bare int only has meaning next to the call that uses it. All
   * of these are compile-time constants inlined into callers: changing one means recompiling those
   * callers, and reading one does not load the class or the library.
   */
  public static final int TIANRUI_CARD_NAME = 0;
  public static final int TIANRUI_CARD_FIRST_NAME = 1;
  public static final int TIANRUI_CARD_LAST_NAME = 2;
  public static final int TIANRUI_CARD_CJK_SECOND_NAME = 3;
  public static final int TIANRUI_CARD_JOBTITLE = 4;
  public static final int TIANRUI_CARD_COMPANY_NAME = 5;
  public static final int TIANRUI_CARD_MOBILE = 6;
  public static final int TIANRUI_CARD_HOMETEL = 7;
  public static final int TIANRUI_CARD_WORKTEL = 8;
  public static final int TIANRUI_CARD_FAX = 9;
  public static final int TIANRUI_CARD_WEBSITE = 10;
  public static final int TIANRUI_CARD_EMAIL = 11;
  public static final int TIANRUI_CARD_ADDRESS = 12;
  public static final int TIANRUI_CARD_POSTCODE = 13;
  public static final int TIANRUI_CARD_QQ = 14;
  public static final int TIANRUI_CARD_ICQ = 15;
  public static final int TIANRUI_CARD_MSN = 16;
  public static final int TIANRUI_CARD_DEPT = 24;
  public static final int TIANRUI_CARD_NOTE = 40;

  /// < 中英混合
  public static final int TIANRUI_LANGUAGE_CHINESE_MIXED = 1;
  /// < 简体中文
  public static final int TIANRUI_LANGUAGE_CHINESE_SIMPLIFIED = 2;
  /// < 日语
  public static final int TIANRUI_LANGUAGE_JAPANESE = 3;
  /// < 韩语
  public static final int TIANRUI_LANGUAGE_KOREAN = 4;
  /// < 俄语
  public static final int TIANRUI_LANGUAGE_RUSSIAN = 5;
  /// < 英语
  public static final int TIANRUI_LANGUAGE_ENGLISH = 6;
  /// < 法语
  public static final int TIANRUI_LANGUAGE_FRENCH = 7;
  /// < 德语
  public static final int TIANRUI_LANGUAGE_GERMAN = 8;
  /// < 意大利语
  public static final int TIANRUI_LANGUAGE_ITALIAN = 9;
  /// < 葡萄牙语
  public static final int TIANRUI_LANGUAGE_PORTUGUESE = 10;
  /// < 西班牙语
  public static final int TIANRUI_LANGUAGE_SPANISH = 11;
  /// < 南非荷兰语
  public static final int TIANRUI_LANGUAGE_AFRIKAANS = 12;
  /// < 阿尔巴尼亚语
  public static final int TIANRUI_LANGUAGE_ALBANIAN = 13;
  /// < 阿塞拜疆语
  public static final int TIANRUI_LANGUAGE_AZERBAIJANI = 14;
  /// < 巴斯克语
  public static final int TIANRUI_LANGUAGE_BASQUE = 15;
  /// < 波斯尼亚语
  public static final int TIANRUI_LANGUAGE_BOSNIAN = 16;
  /// < 保加利亚语
  public static final int TIANRUI_LANGUAGE_BULGARIAN = 17;
  /// < 加泰罗尼亚语
  public static final int TIANRUI_LANGUAGE_CATALAN = 18;
  /// < 宿务语
  public static final int TIANRUI_LANGUAGE_CEBUANO = 19;
  /// < 克罗地亚语
  public static final int TIANRUI_LANGUAGE_CROATIAN = 20;
  /// < 捷克语
  public static final int TIANRUI_LANGUAGE_CZECH = 21;
  /// < 丹麦语
  public static final int TIANRUI_LANGUAGE_DANISH = 22;
  /// < 荷兰语
  public static final int TIANRUI_LANGUAGE_DUTCH = 23;
  /// < 爱沙尼亚语
  public static final int TIANRUI_LANGUAGE_ESTONIAN = 24;
  /// < 斐济语
  public static final int TIANRUI_LANGUAGE_FIJIAN = 25;
  /// < 芬兰语
  public static final int TIANRUI_LANGUAGE_FINNISH = 26;
  /// < 加利西亚语
  public static final int TIANRUI_LANGUAGE_GALICIAN = 27;
  /// < 干达语
  public static final int TIANRUI_LANGUAGE_GANDA = 28;
  /// < 瓜拉尼语
  public static final int TIANRUI_LANGUAGE_GUARANI = 29;
  /// < 匈牙利语
  public static final int TIANRUI_LANGUAGE_HUNGARIAN = 30;
  /// < 冰岛语
  public static final int TIANRUI_LANGUAGE_ICELANDIC = 31;
  /// < 印尼语
  public static final int TIANRUI_LANGUAGE_INDONESIAN = 32;
  /// < 爱尔兰语
  public static final int TIANRUI_LANGUAGE_IRISH = 33;
  /// < Jingpo
  public static final int TIANRUI_LANGUAGE_JINGPO = 34;
  /// < Kasub
  public static final int TIANRUI_LANGUAGE_KASUB = 35;
  /// < 哈萨克语
  public static final int TIANRUI_LANGUAGE_KAZAKH = 36;
  /// < 吉尔吉斯语
  public static final int TIANRUI_LANGUAGE_KIRGHIZ = 37;
  /// < 拉丁语
  public static final int TIANRUI_LANGUAGE_LINGUA_LATINA = 38;
  /// < 拉脱维亚语
  public static final int TIANRUI_LANGUAGE_LATVIAN = 39;
  /// < 立陶宛语
  public static final int TIANRUI_LANGUAGE_LITHUANIAN = 40;
  /// < 卢森堡语
  public static final int TIANRUI_LANGUAGE_LUXEMBOURGIAN = 41;
  /// < 马来语
  public static final int TIANRUI_LANGUAGE_MALAY = 42;
  /// < 马耳他语
  public static final int TIANRUI_LANGUAGE_MALTESE = 43;
  /// < 毛利语
  public static final int TIANRUI_LANGUAGE_MAORI = 44;
  /// < 马其顿语
  public static final int TIANRUI_LANGUAGE_MACEDONIAN = 45;
  /// < 蒙古语
  public static final int TIANRUI_LANGUAGE_MONGOLIAN = 46;
  /// < 挪威语
  public static final int TIANRUI_LANGUAGE_NORWEGIAN = 47;
  /// < 波兰语
  public static final int TIANRUI_LANGUAGE_POLISH = 48;
  /// < 克丘亚语
  public static final int TIANRUI_LANGUAGE_QUECHUA = 49;
  /// < 罗马尼亚语
  public static final int TIANRUI_LANGUAGE_ROMANIAN = 50;
  /// < 卢旺达语
  public static final int TIANRUI_LANGUAGE_RWANDA = 51;
  /// < 塞尔维亚拉丁文
  public static final int TIANRUI_LANGUAGE_SERBIAN_LATINA = 52;
  /// < 塞尔维亚西里尔文
  public static final int TIANRUI_LANGUAGE_SERBIAN_CYRIL = 53;
  /// < 斯洛文尼亚语
  public static final int TIANRUI_LANGUAGE_SLOVENIAN = 54;
  /// < 索马里语
  public static final int TIANRUI_LANGUAGE_SOMALI = 55;
  /// < 斯瓦希里语
  public static final int TIANRUI_LANGUAGE_SWAHILI = 56;
  /// < 瑞典语
  public static final int TIANRUI_LANGUAGE_SWEDISH = 57;
  /// < 斯洛伐克语
  public static final int TIANRUI_LANGUAGE_SLOVAK = 58;
  /// < 塔加拉族
  public static final int TIANRUI_LANGUAGE_TAGALOG = 59;
  /// < 塔吉克语
  public static final int TIANRUI_LANGUAGE_TAJIK = 60;
  /// < 鞑靼语
  public static final int TIANRUI_LANGUAGE_TATAR = 61;
  /// < 土耳其语
  public static final int TIANRUI_LANGUAGE_TURKISH = 62;
  /// < 土库曼语拉丁文
  public static final int TIANRUI_LANGUAGE_TURKMEN_LATINA = 63;
  /// < 乌兹别克语拉丁文
  public static final int TIANRUI_LANGUAGE_UZBEK_LATINA = 64;
  /// < 乌兹别克语西里尔文
  public static final int TIANRUI_LANGUAGE_UZBEK_CYRIL = 65;
  /// < 乌克兰语
  public static final int TIANRUI_LANGUAGE_UKRAINIAN = 66;
  /// < 威尔士语
  public static final int TIANRUI_LANGUAGE_WELSH = 67;
  /// < 科萨语
  public static final int TIANRUI_LANGUAGE_XHOSA = 68;
  /// < 壮语
  public static final int TIANRUI_LANGUAGE_ZHUANG = 69;
  /// < 祖鲁语
  public static final int TIANRUI_LANGUAGE_ZULU = 70;

  /**
   * With default JNI lookup each native method binds to a symbol built from the package, class and
   * method names, e.g. Java_com_selvitia_Native_openBcrEngine. Renaming the package, the class or
   * any native method therefore needs the same change in the library. The first call to any of
   * these methods initialises the class and loads the library.
   */
  public static native int openBcrEngine(String initData);

  public static native int closeBcrEngine();

  public static native int setBcrLanguage(int lang);

  /**
   * Width and height are passed separately from the pixel array; how the pixels are packed into
   * the ints is defined by the library.
   */
  public static native int recognizeImage(int[] imgarr, int width, int height);

  /**
   * These three getters take no arguments, so their results can only come from data the library
   * keeps between calls.
   */
  public static native String[] getWholeTextLineResult();

  public static native int[] getWholeTextLineType();

  public static native int[] getWholeTextLineRect();

  static {
    // System.loadLibrary maps the name to the platform file, libSelviTia.so on Android, and
    // searches the app's native library paths. If loading fails, the UnsatisfiedLinkError escapes
    // this initialiser, the class is marked erroneous, and later uses throw NoClassDefFoundError.
    System.loadLibrary("SelviTia");
  }
}
