package com.bravalia.juicedefender;

// The licence response's signature comes Base64-encoded
final class SignatureDecoder {
	static byte[] decode(String signature) throws ConfigException {
		return Base64Codec.decode(signature);
	}
}
