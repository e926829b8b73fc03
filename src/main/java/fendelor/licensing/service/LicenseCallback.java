/*
 * Receives LicenseService.getLicenses's licences and its error, null on success.
 */
package fendelor.licensing.service;

import java.util.Collection;

import shared.onyx.web.dto.LicenseDto;

public interface LicenseCallback {
	void onResult(Collection<LicenseDto> result, Exception error);
}
