/*
 * encrypt and decrypt are inverses under the same key. encrypt puts a fresh IV in front of the
 * cipher text, and decrypt reads the first 16 decoded bytes back as that IV. The key length
 * selects AES-128, -192 or -256, and the 32-byte SHA-256 hash gives AES-256.
 */
package de.meldalio.android.security;

import de.meldalio.util.Base64Coder;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of stored values with the keys of SecurityProviderV1/V2, and the hashes those
 * keys are made from. An encrypted value is Base64 text: a random IV followed by the cipher text.
 */
public class EncryptionUtils
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(byte[] key, String plainText) throws Exception
	{
		byte[] iv = new byte[IV_LENGTH];
		// A new random IV on every call makes equal plain texts encrypt differently.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		// PKCS5 padding rounds the cipher text up to a multiple of 16: a 5-byte UTF-8 text gives
		// 16 IV bytes plus 16 cipher bytes, 32 bytes before Base64.
		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return new String(Base64Coder.encode(result));
	}

	public static String decrypt(byte[] key, String cipherText) throws Exception
	{
		byte[] data = Base64Coder.decode(cipherText);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// Fewer than 16 decoded bytes fail when the IV is built, and a wrong key or altered data
		// usually fails the padding check in doFinal; either way an exception is thrown.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}

	/**
	 * The MD5 hash as 32 lower-case hex digits.
	 */
	public static String computeMd5Hash(String value) throws Exception
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	/**
	 * The 32 bytes of the SHA-256 hash, an AES-256 key.
	 */
	public static byte[] computeSha256Hash(String value) throws Exception
	{
		return MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
	}
}
