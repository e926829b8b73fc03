/*
 * Checks the licence rules without the UI. licence signs a key=value body with a freshly generated
 * RSA key and appends the signature. LicenseData then has to parse it, check the signature, group,
 * features and expiry, and reject changed or unsigned text. LicenseService.verify has to compare a
 * search result's device and expiry with this device and collect its errors in a buffer.
 */
package fendelor.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;

import shared.onyx.lang.StringTable;
import shared.onyx.web.dto.WebLicenseInfoDto;

import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.license.Feature;
import fendelor.license.LicenseManager;
import fendelor.licensing.service.LicenseService;

/** The rules a licence must pass: the server's signature, the device, the expiry, the features. */
@RunWith(AppTestRunner.class)
public class LicenseRulesTest {

	/**
	 * Signs the UTF-8 body with SHA256withRSA and appends it as a last line, "signature=" followed
	 * by the Base64 of the signature. The signature covers every line before it.
	 */
	private static byte[] licence(String body, KeyPair key) throws Exception {
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(key.getPrivate());
		s.update(body.getBytes("UTF-8"));
		return (body + "signature=" + Base64.getEncoder().encodeToString(s.sign()) + "\n").getBytes("UTF-8");
	}

	@Test
	public void signatureExpiryFeatures() throws Exception {
		KeyPair server = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String body = "device=D1\ngroup=7\ncontent=content.pro\nfeatures=1\nvalidUntil=0\nkey=K-7\n";
		LicenseData d = new LicenseData();
		assertTrue(d.parse(licence(body, server)));
		assertTrue(d.isSignedBy(server.getPublic()));
		assertEquals(7, d.groupId);
		assertTrue(d.hasFeature(Feature.FULL_VERSION));
		// features=1 grants FULL_VERSION, yet hasFeature(1) is false, so the argument is not the
		// raw number from the file.
		assertFalse(d.hasFeature(1));
		// validUntil=0 never expires, even at Long.MAX_VALUE.
		assertFalse(d.isExpired(Long.MAX_VALUE));
		// another key, a changed line or no key at all: not genuine
		assertFalse(d.isSignedBy(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic()));
		assertFalse(d.isSignedBy(null));
		LicenseData forged = new LicenseData();
		// The altered text still parses, but its signature no longer matches. Its validUntil of 1
		// counts as expired at time 2.
		assertTrue(forged.parse(new String(licence(body, server), "UTF-8").replace("validUntil=0", "validUntil=1").getBytes("UTF-8")));
		assertFalse(forged.isSignedBy(server.getPublic()));
		assertTrue(forged.isExpired(2));
		// A body without a signature line does not parse.
		assertFalse(new LicenseData().parse(body.getBytes("UTF-8")));
		// the app ships no server key: even a well-formed licence is not installed
		assertNull(LicenseManager.getInstance().addLicense(licence(body, server), new LicenseData()));
	}

	@Test
	public void searchResultsCheckedForThisDevice() {
		// A result with no deviceId passes for any device.
		WebLicenseInfoDto dto = new WebLicenseInfoDto();
		StringBuffer errors = new StringBuffer();
		assertTrue(LicenseService.verify("D1", dto, errors));
		dto.deviceId = "D1";
		assertTrue(LicenseService.verify("D1", dto, errors));
		assertEquals("", errors.toString());
		// A null device fails and appends licenseNoDeviceId. The buffer is cleared next because
		// verify appends.
		assertFalse(LicenseService.verify(null, dto, errors));
		assertEquals(StringTable.licenseNoDeviceId, errors.toString());
		errors.setLength(0);
		dto.deviceId = "D2";
		// 36 h after the epoch is noon UTC on 2 Jan 1970. Both errors are joined by a newline, and
		// the date is written as 02.01.1970.
		dto.validUntil = 36 * 3600000L; // noon, 2 Jan 1970 (UTC)
		assertFalse(LicenseService.verify("D1", dto, errors));
		assertEquals(StringTable.licenseOtherDevice + "\n" + StringTable.licenseExpired + " 02.01.1970", errors.toString());
	}
}
