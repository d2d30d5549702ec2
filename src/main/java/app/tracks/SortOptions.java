package app.tracks;

import app.bridge.SortComparator;
import app.ordering.Comparison;

public final class SortOptions {
   // values in order, -1 (no value) first
   public static final Comparison comparison = new SortComparator(2)::compare;
   // leaves every pair equal
   public static final Comparison tieBreaker = new SortComparator(3)::compare;
}
