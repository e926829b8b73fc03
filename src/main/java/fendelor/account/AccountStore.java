package fendelor.account;

import fendelor.site.model.SiteAccount;

/** Where the web account is kept between runs (the app host creates it). */
public interface AccountStore {
	SiteAccount load();

	void save(SiteAccount account) throws Exception;
}
