package com.bravalia.juicedefender;

import android.util.Base64;

final class Base64Codec {
	static byte[] decode(String text) throws ConfigException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new ConfigException(e.getMessage());
		}
	}
}
