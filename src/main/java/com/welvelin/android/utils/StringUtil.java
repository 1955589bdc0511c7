/*
 * Static string helpers that re-decode a string under another charset, pull the digits out of
 * text, and trim text to the characters and lengths a chosen ZXing barcode format accepts.
 * filterCodeString reuses filterNumberString for the numeric formats. Each filter returns an empty
 * string rather than null when nothing usable remains.
 */
package com.welvelin.android.utils;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    public static final String US_ASCII = "US-ASCII";
    public static final String ISO_8859_1 = "ISO-8859-1";
    public static final String UTF_8 = "UTF-8";
    public static final String UTF_16BE = "UTF-16BE";
    public static final String UTF_16LE = "UTF-16LE";
    public static final String UTF_16 = "UTF-16";
    public static final String GBK = "GBK";

    /**
     * Each to... helper takes the string's bytes in the platform default charset and reads them as
     * the named charset; with a UTF-8 default, toISO_8859_1("é") yields two characters, one per
     * UTF-8 byte.
     */
    public static String toASCII(String str) throws UnsupportedEncodingException {
        return changeCharset(str, US_ASCII);
    }

    public static String toISO_8859_1(String str) throws UnsupportedEncodingException {
        return changeCharset(str, ISO_8859_1);
    }

    public static String toUTF_8(String str) throws UnsupportedEncodingException {
        return changeCharset(str, UTF_8);
    }

    public static String toUTF_16BE(String str) throws UnsupportedEncodingException {
        return changeCharset(str, UTF_16BE);
    }

    public static String toUTF_16LE(String str) throws UnsupportedEncodingException {
        return changeCharset(str, UTF_16LE);
    }

    public static String toUTF_16(String str) throws UnsupportedEncodingException {
        return changeCharset(str, UTF_16);
    }

    public static String toGBK(String str) throws UnsupportedEncodingException {
        return changeCharset(str, GBK);
    }

    /**
     * 字符串编码转换
     *
     * @param str        要转换编码的字符串
     * @param newCharset 目标编码
     * @return
     * @throws UnsupportedEncodingException
     */
    private static String changeCharset(String str, String newCharset)
            throws UnsupportedEncodingException {
        // A null input gives null back instead of throwing; an unknown charset name throws
        // UnsupportedEncodingException.
        if (str != null) {
            //用默认字符编码解码字符串。
            byte[] bs = str.getBytes();
            //用新的字符编码生成字符串
            return new String(bs, newCharset);
        }
        return null;
    }

    /**
     * 字符串编码转换
     *
     * @param str        要转换编码的字符串
     * @param oldCharset 原编码
     * @param newCharset 目标编码
     * @return
     * @throws UnsupportedEncodingException
     */
    private static String changeCharset(String str, String oldCharset, String newCharset)
            throws UnsupportedEncodingException {
        // Unlike the one-argument form, the bytes come from the named old charset, so the result
        // doesn't depend on the platform default.
        if (str != null) {
            //用旧的字符编码解码字符串。解码可能会出现异常。
            byte[] bs = str.getBytes(oldCharset);
            //用新的字符编码生成字符串
            return new String(bs, newCharset);
        }
        return null;
    }

    /**
     * Joins every digit in the text and parses them as one number, so "a1b2-3" gives 123 and any
     * sign is lost. Empty input, no digits, or more digits than a long holds all give -1.
     */
    public static long getNumberFromString(String str) {
        if (TextUtils.isEmpty(str)) {
            return -1;
        }

        Matcher matcher = Pattern.compile("[^0-9]").matcher(str);
        String strTemp = matcher.replaceAll("").trim();
        if (TextUtils.isEmpty(strTemp)) {
            return -1;
        }
        long result = -1;
        try {
            result = Long.valueOf(strTemp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same digit extraction as getNumberFromString but returned as text, so leading zeros survive:
     * "x007" gives "007".
     */
    public static String filterNumberString(String str) {
        String regEx = "[^0-9]";
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        Matcher matcher = Pattern.compile(regEx).matcher(str);
        String strTemp = matcher.replaceAll("").trim();
        if (TextUtils.isEmpty(strTemp)) {
            return "";
        } else {
            return strTemp;
        }
    }

    public static String filterCodeString(String str, BarcodeFormat encodeType) {
        String regEx;
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        Matcher matcher;

        String strTemp;
        // For CODE_93 and CODE_39 the input is upper-cased first so lowercase letters are kept as
        // capitals, then every character outside the allowed set is removed, e.g. "ab-1#" becomes
        // "AB-1".
        if (encodeType == BarcodeFormat.CODE_93) {
            String code93 = str.toUpperCase();
            regEx = "[^0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ\\-. $/+%abcd*]";
            matcher = Pattern.compile(regEx).matcher(code93);
            strTemp = matcher.replaceAll("").trim();
            if (TextUtils.isEmpty(strTemp)) return "";
            return strTemp;
        } else if (encodeType == BarcodeFormat.CODE_39) {
            String code39 = str.toUpperCase();
            regEx = "[^0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ\\-. $/+%]";
            matcher = Pattern.compile(regEx).matcher(code39);
            strTemp = matcher.replaceAll("").trim();
            if (TextUtils.isEmpty(strTemp)) return "";
            return strTemp;
        } else if (encodeType == BarcodeFormat.ITF) {
            String itf = filterNumberString(str);
            if (TextUtils.isEmpty(itf)) {
                return "";
            } else {
                // ITF needs an even digit count, so an odd count loses its last digit: "12345"
                // becomes "1234".
                if (itf.length() % 2 != 0) {
                    itf = itf.substring(0, itf.length() - 1);
                }
                return itf;
            }
        } else if (encodeType == BarcodeFormat.UPC_E) {
            String c = filterNumberString(str);
            // The fixed-length formats keep only the first 7, 7, 11 or 12 digits for UPC_E, EAN_8,
            // UPC_A and EAN_13, drop any extra digits, and return "" when too few are present.
            if (TextUtils.isEmpty(c) || c.length() < 7) {
                return "";
            } else {
                return c.substring(0, 7);
            }
        } else if (encodeType == BarcodeFormat.EAN_8) {
            String ean8 = filterNumberString(str);
            if (TextUtils.isEmpty(ean8) || ean8.length() < 7) {
                return "";
            } else {
                return ean8.substring(0, 7);
            }
        } else if (encodeType == BarcodeFormat.UPC_A) {
            String upc = filterNumberString(str);
            if (TextUtils.isEmpty(upc) || upc.length() < 11) {
                return "";
            } else {
                return upc.substring(0, 11);
            }
        } else if (encodeType == BarcodeFormat.EAN_13) {
            String ean13 = filterNumberString(str);
            if (TextUtils.isEmpty(ean13) || ean13.length() < 12) {
                return "";
            } else {
                return ean13.substring(0, 12);
            }
        } else if (encodeType == BarcodeFormat.CODE_128) {
            // The trim after filtering also strips ASCII control characters at either end, since
            // trim removes every character up to the space.
            regEx = "[^\\x00-\\x7f]";        //排除非ASCII字符
            matcher = Pattern.compile(regEx).matcher(str);
            strTemp = matcher.replaceAll("").trim();
            if (TextUtils.isEmpty(strTemp)) return "";
            return strTemp;
        } else {
            // Any other format returns the input unchanged, neither filtered nor trimmed.
            return str;
        }
    }

}
