/*
 * Encrypts and decrypts strings with AES, deriving a 128-bit key from a passphrase on every call.
 * Both encrypt and decrypt first call setKey, which overwrites the shared static key fields. All
 * three methods are synchronized on the class, so another call cannot replace the key between
 * setKey and cipher.init. Ciphertext is returned as Base64 text, and any failure is logged and
 * gives null.
 */
package com.dravitro.wallet.utils;

import com.dravitro.util.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * This is AES encryption and decryption class.
 *
 */
public class AES {
	private static SecretKeySpec secretKey;
	private static byte[] key;

	public static synchronized void setKey(String myKey){
		try{
		    
			key = myKey.getBytes("UTF-8");
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			key = sha.digest(key);
			// SHA-1 produces 20 bytes, and keeping the first 16 gives a 128-bit AES key, so a
			// passphrase of any length maps to the same key size.
			key = Arrays.copyOf(key, 16);
			secretKey = new SecretKeySpec(key, "AES");
		} catch (NoSuchAlgorithmException e){
			Logger.logError("ERROR", e);
		} catch (UnsupportedEncodingException e) {
			Logger.logError("ERROR", e);
		}
	}

	public static synchronized String encrypt(String strToEncrypt, String secret) {

		try
		{
			setKey(secret);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			return Base64.getEncoder().encodeToString(cipher.doFinal(strToEncrypt.getBytes("UTF-8")));
		} catch (Exception e) {
			Logger.logError("Error while encrypting: ", e);
		}
		return null;
	}

	public static synchronized String decrypt(String strToDecrypt, String secret) {

		try   {
			setKey(secret);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt)));
		} catch (Exception e) {
			Logger.logError("Error while decrypting: ", e);
		}
		return null;
	}
}
