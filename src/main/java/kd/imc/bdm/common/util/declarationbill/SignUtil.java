/*
 * Builds an MD5 signature from a string parameter map and a secret. Keys are sorted, the sign
 * entry and empty values are dropped, the rest are joined as k=v with '&', the secret is appended
 * and the digest is rendered as uppercase hex.
 */
package kd.imc.bdm.common.util.declarationbill;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 报关单接口签名工具
 */
public class SignUtil {

    /**
     * 按键排序拼接非空的 k=v（不含 sign），末尾加 secret，取 MD5 大写十六进制
     */
    public static String createSign(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts keys in natural string order, so the signature does not depend on
        // the caller's map order; a null key throws here.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            String value = entry.getValue();
            // Skipping "sign" lets a map that already carries its signature be signed again for
            // checking. For example, {b=2, a=1, sign=X, c=""} with secret s gives the text
            // "a=1&b=2s".
            if ("sign".equals(entry.getKey()) || value == null || value.isEmpty()) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(value);
        }
        // The secret is appended with no separator; if every entry was skipped, the text is the
        // secret alone.
        text.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking and %02X give exactly two uppercase hex digits per byte, so the 16-byte
                // digest always becomes 32 characters.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java SE platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
