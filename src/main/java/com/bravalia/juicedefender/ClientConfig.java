package com.bravalia.juicedefender;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

// Obfuscates the licence policy's stored values: AES keyed by the salt, the checked package and the device id
final class ClientConfig implements TextTranslator {
	private static final String header = "com.bravalia.juicedefender.ClientConfig-1|";
	private static final byte[] iv = { 16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74 };
	private final Cipher encryptor;
	private final Cipher decryptor;

	ClientConfig(byte[] salt, String appId, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] secret = factory.generateSecret(new PBEKeySpec((appId + deviceId).toCharArray(), salt, 1024, 256)).getEncoded();
			SecretKeySpec aesKey = new SecretKeySpec(secret, "AES");
			encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encryptor.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
			decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptor.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	@Override
	public String translate(String text) {
		try {
			return Base64.encodeToString(encryptor.doFinal((header + text).getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	@Override
	public String translateStrict(String input) throws PreferenceException {
		try {
			String text = new String(decryptor.doFinal(Base64Codec.decode(input)), "UTF-8");
			if (!text.startsWith(header)) {
				throw new PreferenceException("Header not found (invalid data or key): " + input);
			}
			return text.substring(header.length());
		} catch (ConfigException e) {
			throw new PreferenceException(e.getMessage() + ": " + input);
		} catch (GeneralSecurityException e) {
			throw new PreferenceException(e.getMessage() + ": " + input);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}
}
