/*
 * Static string checks; isValidDate tells whether a string parses strictly against a
 * SimpleDateFormat pattern.
 */
package cn.oblarex.portol.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateChecker {

    public static boolean isNull(String str) {
        if (str == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 校验日期是否合法
     */
    public static boolean isValidDate(String s, String format) {
        boolean convertSuccess = false;
        if (isNull(s)) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Non-lenient parsing rejects out-of-range fields: "2023-02-30" with "yyyy-MM-dd" throws,
        // so false is returned.
        sdf.setLenient(false);
        try {
            Date date = sdf.parse(s);
            sdf.format(date);
            convertSuccess = true;
        } catch (Exception e) {
        }
        return convertSuccess;
    }

}
