package kd.imc.bdm.lqpt.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * 乐企报文加解密工具：SM4/ECB/PKCS7Padding，密钥为32位十六进制串，密文为Base64文本
 */
public class SM4Util {

    private SM4Util() {
    }

    /**
     * 加密
     *
     * @param secret 32位十六进制密钥
     * @param plain 明文(UTF-8)
     * @return Base64密文
     */
    public static String encryptEcb(String secret, String plain) throws Exception {
        return Base64.getEncoder().encodeToString(ecb(true, secret, plain.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 解密
     *
     * @param secret 32位十六进制密钥
     * @param cipherBase64 Base64密文
     * @return 明文(UTF-8)
     */
    public static String decryptEcb(String secret, String cipherBase64) throws Exception {
        byte[] data = Base64.getDecoder().decode(cipherBase64.trim());
        return new String(ecb(false, secret, data), StandardCharsets.UTF_8);
    }

    private static byte[] ecb(boolean encrypt, String secret, byte[] in) throws Exception {
        if (secret == null || !secret.matches("[0-9a-fA-F]{32}")) {
            throw new IllegalArgumentException("SM4密钥须为32位十六进制串");
        }
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(Hex.decode(secret)));
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int len = cipher.processBytes(in, 0, in.length, out, 0);
        len += cipher.doFinal(out, len);
        return Arrays.copyOf(out, len);
    }
}
