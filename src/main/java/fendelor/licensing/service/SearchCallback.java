/*
 * Receives LicenseService.search's licence infos and its error, null on success.
 */
package fendelor.licensing.service;

import java.util.Collection;

import shared.onyx.web.dto.WebLicenseInfoDto;

public interface SearchCallback {
	void onResult(Collection<WebLicenseInfoDto> result, Exception error);
}
