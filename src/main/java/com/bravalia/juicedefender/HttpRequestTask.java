/*
 * Runnable that posts a license key and a try count as a URL-encoded form to a server address. It
 * reads the first line of the reply and turns it into a state code for the StateListener. A reply
 * starting with '=' carries a message, which is logged as a warning; it also stores 4 under a
 * fixed integer key and reports state 8. Any other reply, and any exception while sending or
 * parsing, reports state 13.
 */
package com.bravalia.juicedefender;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class HttpRequestTask implements Runnable {
	private LicenseVerifier v;
	private final Object licenseKey;
	private final Integer tryCount;
	private final String versionUserId;
	private final StateListener callback;
	private final int latestVersion;

	HttpRequestTask(LicenseVerifier v2, Object licenseKey2, Integer tryCount2,
			String versionUserId, StateListener callback2, int latestVersion) {
		v = v2;
		licenseKey = licenseKey2;
		tryCount = tryCount2;
		this.versionUserId = versionUserId;
		callback = callback2;
		this.latestVersion = latestVersion;
	}

	@Override
	public final void run() {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(v.decode(new int[] {}));
		List<NameValuePair> fields = new ArrayList<NameValuePair>(2);
		fields.add(new BasicNameValuePair("", licenseKey
				.toString()));
		fields.add(new BasicNameValuePair("", tryCount
				.toString()));

		try {
			post.setEntity(new UrlEncodedFormEntity(fields));
			HttpResponse response = client.execute(post);
			DataInputStream in = new DataInputStream(response.getEntity()
					.getContent());

			String line = in.readLine();
			in.close();
			Database.logInfo(
					versionUserId,
					LicenseVerifier.xorToString(new byte[] {}));
			// An empty body gives a null line, so this call throws and control lands in the catch
			// with state 13.
			if (line.startsWith("=")) {
				String msg = line.substring(1);
				Database.logWarning(versionUserId, msg);
				Database.putInteger(-934773311, Integer.valueOf(4));
				callback.onStateChanged(8);
			} else if (line.startsWith(":")) {
				// Only a version equal to latestVersion is stored and reported as 5. For example,
				// with latestVersion 3, ':3' stores 3, while ':2' stores 0 and reports 8. A
				// non-numeric value throws and ends in state 13.
				int version = Integer.parseInt(line.substring(1));
				Database.putInteger(-934773311, Integer
						.valueOf(version == latestVersion ? version : 0));
				callback.onStateChanged(version == latestVersion ? 5
						: 8);
			} else {
				callback.onStateChanged(13);
				Database.logWarningBytes(
						versionUserId, new byte[] {});
			}
		} catch (Exception e) {
			callback.onStateChanged(13);
		}
	}
}
