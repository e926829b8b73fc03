package shared.onyx.platform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import android.content.Context;
import android.location.Address;

import shared.onyx.geo.AltitudeSample;

/**
 * Stand-in reverse geocoder: asks Android's Geocoder (the device's geocoding service) for the
 * places at a position. Without that service no place is found.
 */
public class Geocoder {
	private final Context context;

	public Geocoder(Context context) {
		this.context = context;
	}

	public static boolean isAvailable() {
		return android.location.Geocoder.isPresent();
	}

	/** Names near the position, most specific first (street, locality, area); empty when none. */
	public Place[] findPlaces(AltitudeSample position) throws IOException {
		if (context == null || position == null || !isAvailable())
			return new Place[0];
		List<Address> found = new android.location.Geocoder(context).getFromLocation(position.getLatitude(), position.getLongitude(), 5);
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		if (found != null) {
			for (Address a : found) {
				if (a.getThoroughfare() != null && a.getLocality() != null)
					names.add(a.getThoroughfare() + ", " + a.getLocality());
				if (a.getFeatureName() != null && !a.getFeatureName().matches("\\d+"))
					names.add(a.getFeatureName());
				if (a.getLocality() != null)
					names.add(a.getLocality());
				if (a.getSubAdminArea() != null)
					names.add(a.getSubAdminArea());
			}
		}
		List<Place> places = new ArrayList<Place>();
		for (String n : names)
			places.add(new Place(n, position.getLatitude(), position.getLongitude()));
		return places.toArray(new Place[places.size()]);
	}
}
