/*
 * Converts the first character of a text to the first letter of its pinyin, using one shared
 * pinyin4j output format that the static block sets to lowercase without tones.
 */
package mg.dangjian.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(pinyin4j)
 */
public class PinyinUtils {

    private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    static {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * 首字的拼音首字母,如 "张三" 得 "z";不是汉字的首字原样返回,空串返回 ""
     */
    public static String getFirstLetter(String text) {
        if (text == null || text.trim().isEmpty()) {
            return "";
        }
        char first = text.trim().charAt(0);
        try {
            // Returns null for characters that are not Chinese, which then come back unchanged
            // from the last line; a character with several readings gives several entries and only
            // the first is used.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first, format);
            if (pinyin != null && pinyin.length > 0 && !pinyin[0].isEmpty()) {
                return pinyin[0].substring(0, 1);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return String.valueOf(first);
    }
}
