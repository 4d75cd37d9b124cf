/*
 * Checks a SHA1withRSA signature using java.security. The Base64 public key is decoded into an
 * X.509 key, the content is encoded with the given charset, and the decoded signature is checked
 * against those bytes. A malformed key or Base64 text throws rather than returning false.
 */
package com.ralvetec.hotdog.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA签名校验
 */
public class RsaUtil {
    private static final String SIGN_ALGORITHM = "SHA1withRSA";

    /**
     * @param content   签名的内容
     * @param sign      Base64编码的签名
     * @param publicKey Base64编码的X.509公钥
     * @param charset   内容的编码
     * @return 签名是否有效
     */
    public static boolean verify(String content, String sign, String publicKey, String charset) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initVerify(key);
        // The charset must be the one the signer used; otherwise the bytes differ and verify
        // returns false.
        signature.update(content.getBytes(charset));
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }
}
