// Stand-in for the platform's HZPinyin: the full pinyin of Chinese text, through pinyin4j.
package kd.bos.lang;

import java.io.UnsupportedEncodingException;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HZPinyin {

    /** Each Chinese character's first reading, in lower case without tones; other characters stay as they are. */
    public static String getFullSpell(String text, String separator) throws UnsupportedEncodingException {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder spell = new StringBuilder();
        for (char c : (text == null ? "" : text).toCharArray()) {
            try {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                boolean chinese = readings != null && readings.length > 0;
                spell.append(spell.length() > 0 && chinese ? separator : "").append(chinese ? readings[0] : String.valueOf(c));
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new UnsupportedEncodingException(e.getMessage());
            }
        }
        return spell.toString();
    }
}
