/*
 * Sorts atlases by descending version: version 3 comes before 2, since b minus a is positive.
 */
package fendelor.map.atlas;

import java.util.Comparator;

import fendelor.map.data.Atlas;

/**
 * Orders atlas versions, newest first.
 */
public class VersionComparator implements Comparator<Atlas> {
	@Override
	public int compare(Atlas a, Atlas b) {
		return b.version - a.version;
	}
}
