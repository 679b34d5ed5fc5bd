/*
 * Lists the entries of the overview menu, with separate login and logout values.
 */
package de.meldalio.android.epg.viewmodel;

public enum OverviewMenuOptions {
  TvProgramm,
  Video,
  Recommendation,
  Watchlist,
  Recordings,
  Login,
  Logout;
}
