/*
 * Decrypts RSA ciphertext with a Base64 PKCS#8 private key, as Encryption does with the AES key
 * returned by the encryption service. Each overload decodes Base64 ciphertext and key, builds the
 * key through KeyFactory, and decrypts in 256-byte blocks with one doFinal per block. The
 * plaintext pieces are then joined. The result is made from the joined bytes with the platform
 * default charset.
 */
package com.dravitro.wallet.security;

import android.util.Base64;

import com.dravitro.util.Logger;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class DecryptRsa {
    /**
     * 256 bytes is the ciphertext size of a 2048-bit RSA key, the size Encryption generates. Each
     * RSA block must be decrypted on its own.
     */
    private final static int MAX_DECRYPT_BLOCK = 256;

    public static String decryptByPrivateKey(byte[] encryptedData, String privateKey)throws Exception
    {
        byte[] encryptedo;
        String encrypted="E3VxNm+gj0B8F/cTrNDdvrfAiYL3S4vdmVsiRssG1tCVtcRjhlFs40IxDf6d/kPYs77FuhUMZKAvcwak+9TfnJsg90B4QdvxNQvAqOr6IOlUSBHZag9QKWwuj3mnsrLOmYJwVIAMA60gQoF55HRVXeJCfh7UzHkndY7DEdbHSm0=";
        encryptedo=encrypted.getBytes();
        encryptedo = Base64.decode(encryptedo, Base64.NO_WRAP);
        byte[] keyBytes = Base64.decode(privateKey.getBytes(), Base64.NO_WRAP);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // generatePrivate throws InvalidKeySpecException if the decoded bytes are not a PKCS#8 RSA
        // key, and that exception reaches the caller.
        PrivateKey privateKey1 = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");//java默认"RSA"="RSA/ECB/PKCS1Padding"
        cipher.init(Cipher.DECRYPT_MODE, privateKey1);
        int inputLen = encryptedo.length;
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            // Uses the same block loop as the String overload below.
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(encryptedo, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(encryptedo, offSet, inputLen - offSet);
            }
            bOut.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = bOut.toByteArray();
        bOut.close();
        Logger.logError("OUTPUT",decryptedData.toString());
        return new String(decryptedData);
    }



    /**
     * Used by Encryption, where encrypted is the Base64 ciphertext from the service and privateKey
     * is the Base64 PKCS#8 encoding of the request's RSA private key. Any decoding, key or padding
     * failure is thrown to the caller.
     */
    public static String decryptByPrivateKey(String encrypted, String privateKey) throws Exception {
        byte[] encryptedData=encrypted.getBytes();

        // Both strings are decoded as Base64 without line breaks, and Base64.decode throws
        // IllegalArgumentException on malformed input.
        byte[] encryptedo = Base64.decode(encryptedData, Base64.NO_WRAP);
        byte[] keyBytes = Base64.decode(privateKey.getBytes(), Base64.NO_WRAP);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey1 = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");//java默认"RSA"="RSA/ECB/PKCS1Padding"
        cipher.init(Cipher.DECRYPT_MODE, privateKey1);
        int inputLen = encryptedo.length;
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            // Full 256-byte blocks are taken while more than 256 bytes remain, and the rest forms
            // the last block. For 512 bytes of ciphertext, blocks start at offsets 0 and 256,
            // doFinal runs twice, and the loop ends when offSet reaches 512.
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(encryptedo, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(encryptedo, offSet, inputLen - offSet);
            }
            // With PKCS#1 v1.5 padding and a 256-byte key, each block yields at most 245 bytes of
            // plaintext, and the pieces are appended in order.
            bOut.write(cache, 0, cache.length);
            i++;
            // offSet is recomputed from the block count instead of being incremented, which gives
            // the same sequence 0, 256, 512.
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = bOut.toByteArray();
        bOut.close();
        Logger.logError("OUTPUT",decryptedData.toString());
        // new String without a charset uses the platform default, which is UTF-8 on Android.
        return new String(decryptedData);
    }



}
