package fendelor.licensing;

import java.security.PublicKey;
import java.security.Signature;

import android.util.Base64;

/**
 * One licence as the licence server issues it: "key=value" text lines (device, group, content,
 * features, validUntil, key) and a last line "signature=<Base64>" signing the lines before it
 * with the server's key (SHA256withRSA).
 */
public class LicenseData {
	public String deviceId = "";
	public long groupId;
	public String contentId = "";
	/** Bit n set: feature n (fendelor.license.Feature) is unlocked. */
	public int features;
	/** End of validity in ms since 1970; 0 = unlimited. */
	public long validUntil;
	public String key = "";
	private byte[] signed;
	private byte[] signature;
	private byte[] raw;

	/** Reads the licence file into this object; false when it is malformed. */
	public boolean parse(byte[] data) {
		try {
			String text = new String(data, "UTF-8");
			int sig = text.lastIndexOf("signature=");
			if (sig < 0)
				return false;
			signed = text.substring(0, sig).getBytes("UTF-8");
			signature = Base64.decode(text.substring(sig + 10).trim(), Base64.DEFAULT);
			for (String line : text.substring(0, sig).split("\n")) {
				int eq = line.indexOf('=');
				if (eq < 0)
					continue;
				String k = line.substring(0, eq).trim(), v = line.substring(eq + 1).trim();
				if (k.equals("device"))
					deviceId = v;
				else if (k.equals("group"))
					groupId = Long.parseLong(v);
				else if (k.equals("content"))
					contentId = v;
				else if (k.equals("features"))
					features = Integer.parseInt(v);
				else if (k.equals("validUntil"))
					validUntil = Long.parseLong(v);
				else if (k.equals("key"))
					key = v;
			}
			raw = data;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isExpired(long now) {
		return validUntil != 0 && now > validUntil;
	}

	public boolean hasFeature(int feature) {
		return (features & (1 << feature)) != 0;
	}

	/** True when the server's key signed this licence; without a key nothing is genuine. */
	public boolean isSignedBy(PublicKey serverKey) {
		if (serverKey == null || signed == null)
			return false;
		try {
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initVerify(serverKey);
			s.update(signed);
			return s.verify(signature);
		} catch (Exception e) {
			return false;
		}
	}
}
