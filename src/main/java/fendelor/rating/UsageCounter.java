package fendelor.rating;

/** The usage counters under the name the tour search uses. */
public class UsageCounter extends Statistics {
}
