/*
 * Sort keys for lists; Undefined is declared first, so it has ordinal 0.
 */
package de.meldalio.android.epg.viewmodel;

public enum SortingOptions {
  Undefined,
  CHANNEL,
  DATE,
  PRICE,
  RATING,
  TITLE,
  YEAR;
}
