/*
 * Static string helpers: null-or-blank checks, digit checks, display width, stripping of repeated
 * suffixes, extraction between markers, cents-to-yuan formatting, tokenizing, date parsing and
 * parsing of boolean and int text. Several helpers build on the single-string isNullOrEmpty, which
 * also treats the literal text "null" as empty, so IsTrue and ToInt return their defaults for it.
 * Most failures come back as null, false or 0 rather than exceptions.
 */
package com.brameza.synjonessportsbracelet.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 字符串的相关操作
 */
public class StringUtil {
    /**
     * Compared against the upper-cased input in IsTrue.
     */
    private static String trueString = "TRUE";

    /**
     * True as soon as any argument is null, blank or "null"; with no arguments it returns false.
     */
    public static boolean isNullOrEmpty(String... str) {
        boolean result = false;
        for (String item : str) {
            if (isNullOrEmpty(item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 数组转换成list
     */
    public static List<String> arrToList(String... strAr) {
        return Arrays.asList(strAr);
    }

    /**
     * 判断字符是否是数字
     */
    public static boolean isNumeric(String str) {
        // The pattern allows zero digits, so "", "  " and "12 " return true, while "-1" and "1.5"
        // return false.
        if (str == null || !str.trim().matches("\\d*"))
            return false;
        return true;
    }

    public static String remRightStr(String strMain, String strRight) {
        // Strips the suffix repeatedly, so ("a--", "-") gives "a"; strMain must be non-null.
        while (strMain.endsWith(strRight))
            strMain = strMain.substring(0, strMain.lastIndexOf(strRight));
        return strMain;
    }

    /**
     * 获取字符串长度的方法(全角字符按2计)
     */
    public static int length(String str) {
        if (isNullOrEmpty(str))
            return 0;
        int len = str.length();
        int cnt = 0;
        for (int i = 0; i < len; i++) {
            String tmp = str.substring(i, i + 1);
            // Characters from U+0391 to U+FFE5, which include Greek, CJK and full-width forms,
            // count as 2, so "a中" gives 3.
            if (tmp.matches("[\u0391-\uffe5]"))
                cnt += 2;
            else
                cnt += 1;
        }
        return cnt;
    }

    public static boolean isNullOrEmpty(final String s) {
        // Only the exact lowercase "null" counts; "NULL" and " null " do not.
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    public static String subString(String str, String firstStr, String secondStr) {
        int first = str.indexOf(firstStr);
        int end = str.indexOf(secondStr);
        // The first match of each marker is used, so ("a[b]c", "[", "]") gives "b"; a missing
        // secondStr makes end -1 and substring throws StringIndexOutOfBoundsException.
        return str.substring(first + firstStr.length(), end);
    }

    //传入单位为分,转成以"元.角分"格式的字符
    public static String getStrMoney(long money) {
        // Input is in cents: 12345 gives "123.45", 50 gives "0.50", 5 gives "0.05", -5 gives
        // "-0.05" and 0 gives "0.00".
        if (money == 0 || money < 0) {
            if (money < 0) {
                int absMoney = (int) Math.abs(money);
                String str = absMoney + "";
                if (absMoney >= 100) {
                    str = str.substring(0, str.length() - 2) + "." + str.substring(str.length() - 2, str.length());
                } else if (absMoney < 10) {
                    str = "0.0" + absMoney;
                } else {
                    str = "0." + absMoney;
                }
                return "-" + str;
            } else {
                return "0.00";
            }
        } else {
            String str = money + "";
            if (money >= 100) {
                str = str.substring(0, str.length() - 2) + "." + str.substring(str.length() - 2, str.length());
            } else if (money < 10) {
                str = "0.0" + money;
            } else {
                str = "0." + money;
            }
            return str;
        }
    }

    /**
     * @param splits 传null默认用空格拆分字符串
     */
    public static List split(String str, String splits) {
        if (str == null)
            return null;
        StringTokenizer tokenizer;
        // Each character of splits is a separate delimiter and empty tokens are dropped, so
        // ("a,,b", ",") gives [a, b]; null splits uses space, tab, newline, carriage return and
        // form feed.
        if (splits != null)
            tokenizer = new StringTokenizer(str, splits);
        else
            tokenizer = new StringTokenizer(str);
        // Null rather than an empty list is returned when there are no tokens, as for "" or ",,".
        if (tokenizer == null || !tokenizer.hasMoreTokens())
            return null;
        List result = new ArrayList();
        while (tokenizer.hasMoreTokens())
            result.add(tokenizer.nextToken());
        return result;
    }

    public static Date toDateTime(final String args, String format) {
        // A new SimpleDateFormat is built per call, so concurrent callers never share one; text
        // that does not parse yields null.
        SimpleDateFormat templateSDF = new SimpleDateFormat(format);
        Date result = null;
        try {
            result = templateSDF.parse(args);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static java.sql.Date toSqlLiteDate(final String args) {
        // The text must match yyyy-MM-dd HH:mm:ss.SSS, otherwise toDateTime returns null and
        // getTime() throws NullPointerException.
        return new java.sql.Date(toDateTime(args, "yyyy-MM-dd HH:mm:ss.SSS").getTime());
    }

    public static boolean IsTrue(final String s) {
        boolean result = false;
        if (!isNullOrEmpty(s))
            result = s.toUpperCase().equals(trueString);
        return result;
    }

    public static int ToInt(final String s) {
        int result = 0;
        if (!isNullOrEmpty(s))
            result = Integer.parseInt(s);
        return result;
    }
}
