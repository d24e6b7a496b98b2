/*
 * Builds random strings from digits, optionally with letters, drawing each character from
 * SecureRandom.
 */
package kd.imc.bdm.common.util;

import java.security.SecureRandom;

/**
 * 随机字符串
 */
public class RandomString {

    private static final String DIGITS = "0123456789";

    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @param length    长度
     * @param upperCase 字母是否大写
     * @param digitOnly 是否只含数字
     */
    public static String nextString(int length, boolean upperCase, boolean digitOnly) {
        // The pool is 10 digits plus 26 letters of one case (36 characters), or only the 10 digits
        // when digitOnly is set, which overrides upperCase. A negative length throws from the
        // StringBuilder.
        String chars = digitOnly ? DIGITS : DIGITS + (upperCase ? LOWER.toUpperCase() : LOWER);
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
