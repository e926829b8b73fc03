package fendelor.rating;

/** The usage counters under the name the map layer uses. */
public class UsageStats extends Statistics {
}
