/*
 * Checks SM4Util in two ways: the private static ecb(encrypt flag, hex key, bytes), called through
 * reflection, against a known example block, and a round trip of a mixed Chinese and JSON string
 * through the public encryptEcb and decryptEcb.
 */
package kd.imc.bdm.lqpt.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

public class SM4UtilTest {

    @Test
    public void standardExampleVectorAndRoundTrip() throws Exception {
        String key = "0123456789abcdeffedcba9876543210";
        // the example's plaintext (the key bytes) is not UTF-8 text, so the byte-level cipher is called
        Method ecb = SM4Util.class.getDeclaredMethod("ecb", boolean.class, String.class, byte[].class);
        // ecb is private, so it has to be made accessible, and it is invoked with a null receiver
        // because it is static.
        ecb.setAccessible(true);
        byte[] cipher = (byte[]) ecb.invoke(null, true, key, Hex.decode(key));
        // Only the first 16 bytes are compared, because the output can be longer than the 16-byte
        // input.
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(Arrays.copyOf(cipher, 16)));
        // Decrypting the full output is expected to give back the original 16 input bytes.
        assertArrayEquals(Hex.decode(key), (byte[]) ecb.invoke(null, false, key, cipher));
        assertEquals("查验 {\"a\":1}", SM4Util.decryptEcb(key, SM4Util.encryptEcb(key, "查验 {\"a\":1}")));
    }
}
