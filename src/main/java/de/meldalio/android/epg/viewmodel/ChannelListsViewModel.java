/*
 * Holds a channel list's title and entry count for display; the title is fixed at construction,
 * while the count can be updated later.
 */
package de.meldalio.android.epg.viewmodel;

public class ChannelListsViewModel {
  
  private String mTitle;
  
  private int    mCount;
  
  public ChannelListsViewModel(String title, int count) {
    mTitle = title;
    mCount = count;
  }
  
  public int getCount() {
    return mCount;
  }
  
  public String getTitle() {
    return mTitle;
  }
  
  public void setCount(int count) {
    mCount = count;
  }
  
}
