/*
 * Random UUID text with the hyphens removed, giving 32 hex characters.
 */
package kd.imc.bdm.common.util;

/**
 * 32位不带横线的UUID
 */
public class UUID {

    public static String randomUUID() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
