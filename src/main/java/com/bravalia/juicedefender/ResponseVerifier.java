/*
 * Checks a license server response and reports the outcome through a StateListener. For codes 0, 1
 * and 2, the data must carry a valid signature and parse into a LogEntry. That entry's type,
 * status, name and value must match the code, version, user id and package name, and its extra
 * field must be non-empty. Any mismatch logs an error and reports state 14. Valid codes then map
 * either to a mode handed to the ResultCallback or to a status passed straight on.
 */
package com.bravalia.juicedefender;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Iterator;
import java.util.regex.Pattern;

final class ResponseVerifier {

	private final ResultCallback resultStore;
	private final ModeStore store;
	private final StateListener callback;
	private final int version;
	private final String userId, packageName;
	private final String decodedKey, decodedSignatureAlgorithm;

	ResponseVerifier(ResultCallback resultStore2, ModeStore store2,
			StateListener callback2, int version2, String userId2,
			String packageName2) {

		decodedKey = xorDecode(new byte[] {});
		decodedSignatureAlgorithm = xorDecode(new byte[] {});

		resultStore = resultStore2;
		store = store2;
		callback = callback2;
		version = version2;
		userId = userId2;
		packageName = packageName2;
	}

	public final StateListener getCallback() {
		return callback;
	}

	public final int getVersion() {
		return version;
	}

	public final String getUserId() {
		return userId;
	}

	/**
	 * XORs each byte in place with 63*i mod 256, so the byte at index 2 is XORed with 126; the
	 * same call both encodes and decodes.
	 */
	private static String xorDecode(byte[] raw) {
		for (int i = 0; i < raw.length; i++)
			raw[i] = (byte) (raw[i] ^ ((63 * i) % 256));

		return new String(raw);
	}

	public final void verifyResponse(PublicKey key, int response, String data,
			String signature) {

		LogEntry entry = null;
		// Only these codes carry signed data; any other code goes straight to the switch with
		// entry still null.
		if (response == 0 || response == 1 || response == 2) {
			try {
				Signature sig = Signature
						.getInstance(decodedSignatureAlgorithm);
				sig.initVerify(key);
				sig.update(data.getBytes());
				if (!sig.verify(SignatureDecoder.decode(signature))) {
					Database
							.logErrorBytes(
									decodedKey,
									new byte[] { 83, 86, 25, -45, -99, 79, 15,
											-53, -99, 23, 0, -48, -122, 90, 20,
											-40, -109, 78, 26, -60, -125, 69, 74,
											-49, -119, 78, 10, -64, -128, });
					reportFailure();
					return;
				}
			} catch (NoSuchAlgorithmException nsae) {
				throw new RuntimeException(nsae);
			} catch (InvalidKeyException invalidKey) {
				reportStatus(6);
				return;
			} catch (SignatureException sigExc) {
				throw new RuntimeException(sigExc);
			} catch (ConfigException c) {
				Database.logErrorBytes(decodedKey, new byte[] {});
				reportFailure();
				return;
			}
			try {
				// The response is "fields:extra", the fields being separated by '|'
				TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
				splitter.setString(data);
				Iterator<String> parts = splitter.iterator();
				if (!parts.hasNext())
					throw new IllegalArgumentException("Blank response.");
				String fields = parts.next();
				String extra = "";
				if (parts.hasNext())
					extra = parts.next();
				// Pattern.quote is needed because split takes a regex, and a bare | would match
				// empty strings.
				String data_array[] = TextUtils.split(fields, Pattern.quote("|"));
				if (data_array.length < 6)
					throw new IllegalArgumentException("Wrong number of fields.");
				entry = new LogEntry();
				entry.detail = extra;
				entry.type = Integer.parseInt(data_array[0]);
				entry.status = Integer.parseInt(data_array[1]);
				entry.name = data_array[2];
				entry.value = data_array[3];
				entry.extra = data_array[4];
				entry.timestamp = Long.parseLong(data_array[5]);
			} catch (IllegalArgumentException e) {
				Database.logErrorBytes(decodedKey, new byte[] {});
				reportFailure();
				return;
			}
			// These checks run in order, and the first one that fails logs an error and reports
			// state 14.
			if (entry.type != response) {
				Database.logErrorBytes(decodedKey, new byte[] {});
				reportFailure();
				return;
			}
			if (entry.status != version) {
				Database.logErrorBytes(decodedKey, new byte[] {});
				reportFailure();
				return;
			}
			if (!entry.name.equals(userId)) {
				Database.logErrorBytes(decodedKey, new byte[] {});
				reportFailure();
				return;
			}
			if (!entry.value.equals(packageName)) {
				Database.logErrorBytes(decodedKey, new byte[] {});
				reportFailure();
				return;
			}
			if (TextUtils.isEmpty(entry.extra)) {
				Database.logErrorBytes(decodedKey, new byte[] {});
				reportFailure();
				return;
			}
		}

		// Codes 2 and 0 keep the store's current mode, while 257, 5 and 4 ask for a retry. Codes
		// 3, 258 and 259 pass on as statuses 3, 1 and 2, and anything else is a failure.
		switch (response) {
		case 2: 
		case 0: 
			notifyResult(store.currentMode(), entry);
			break;
		case 1: 
			notifyResult(Mode.NOT_LICENSED, entry);
			break;
		case 257: 
			Database.logWarningBytes(decodedKey, new byte[] {});
			notifyResult(Mode.RETRY, entry);
			break;
		case 5: 
			Database.logWarningBytes(decodedKey, new byte[] {});
			notifyResult(Mode.RETRY, entry);
			break;
		case 4: 
			Database.logWarningBytes(decodedKey, new byte[] {});
			notifyResult(Mode.RETRY, entry);
			break;
		case 3: 
			reportStatus(3);
			break;
		case 258: 
			reportStatus(1);
			break;
		case 259: 
			reportStatus(2);
			break;
		default:
			Database.logErrorBytes(decodedKey, new byte[] {});
			reportFailure();
		}
	}

	/**
	 * Records the result first, then reports 5 if a retry is wanted; otherwise it reports 8 for
	 * NOT_LICENSED and 13 for any other mode.
	 */
	private void notifyResult(Mode type, LogEntry entry) {
		resultStore.onResult(type, entry);
		if (resultStore.shouldRetry())
			callback.onStateChanged(5);
		else {
			if (type == Mode.NOT_LICENSED)
				callback.onStateChanged(8);
			else
				callback.onStateChanged(13);
		}
	}

	private void reportStatus(int status) {
		callback.onStateChanged(status);
	}

	private void reportFailure() {
		callback.onStateChanged(14);
	}
}
