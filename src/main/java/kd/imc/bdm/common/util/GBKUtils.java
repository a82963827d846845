/*
 * Measures and limits string length in GBK bytes: ASCII characters take one byte and Chinese
 * characters two.
 */
package kd.imc.bdm.common.util;

import java.nio.charset.Charset;

import kd.bos.exception.KDBizException;

/**
 * GBK 字节长度工具
 */
public class GBKUtils {

    private static final Charset GBK = Charset.forName("GBK");

    /**
     * GBK 编码下的字节数，一个汉字占两个字节；null 为 0
     */
    public static Integer getGBKLength(String value) {
        if (value == null) {
            return 0;
        }
        // For example, "ab汉" gives 1 + 1 + 2 = 4.
        return value.getBytes(GBK).length;
    }

    /**
     * 超过 maxLength 个 GBK 字节时抛出 KDBizException；null 或空串通过
     */
    public static void checkLength(String value, String name, int maxLength) {
        if (value == null || value.isEmpty()) {
            return;
        }
        // With maxLength 4, "ab汉" passes and "ab汉字" (6 bytes) throws.
        if (getGBKLength(value) > maxLength) {
            throw new KDBizException(String.format("%s长度不能大于%d个字节,一个汉字占两个字节", name, maxLength));
        }
    }

    /**
     * 同 checkLength
     */
    public static void CheckGBKLength(String content, String name, int maxLength) {
        checkLength(content, name, maxLength);
    }
}
