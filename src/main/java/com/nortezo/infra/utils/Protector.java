/*
 * Turns text into Base64 of a random IV followed by AES/CBC cipher text, and back again. Both
 * directions derive the same AES key from the pass phrase, so decrypt reverses encrypt only under
 * the same phrase.
 */
package com.nortezo.infra.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored text with AES under a key derived from a pass phrase. The result is Base64
 * text: a random IV followed by the cipher text.
 */
public class Protector {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String plainText, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV on every call, so encrypting the same text twice gives different outputs.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));

		// Example: 5 bytes of UTF-8 pad to one 16-byte block, so out is 32 bytes and the Base64
		// text is 44 characters.
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String cipherText, String key) throws Exception {
		byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(CIPHER);
		// The first 16 decoded bytes are the IV and the rest is the cipher text. Input that
		// decodes to fewer than 16 bytes makes the IvParameterSpec constructor throw.
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		// Only the first 16 of the 32 digest bytes are used, giving an AES-128 key. The same
		// phrase always gives the same key.
		return new SecretKeySpec(digest, 0, 16, "AES");
	}
}
