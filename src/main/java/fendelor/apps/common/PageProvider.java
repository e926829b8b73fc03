package fendelor.apps.common;

import shared.onyx.menu.Page;

/** The pages of the main menu. */
public interface PageProvider {
	Page createStartPage();

	Page getSearchMenu();

	Page getTrackMenu();

	Page getWpMenu();

	Page getNmsMenu();
}
