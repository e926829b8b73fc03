package fendelor.apps.common;

/** The searchable location databases (fendelor.locations.LocationDatabase). */
public interface LocationDatabaseAccess {
}
