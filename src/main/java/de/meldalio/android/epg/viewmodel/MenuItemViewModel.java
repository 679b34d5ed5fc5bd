/*
 * Describes an entry in a navigation menu: a string resource for its title, the class of the
 * screen it opens, and an optional description set after construction.
 */
package de.meldalio.android.epg.viewmodel;

public class MenuItemViewModel {
  
  private String      description;
  
  /**
   * Set only by the constructor; no setter exists.
   */
  private Class<?>    targetView;
  
  private final int   titleResourceId;
  
  public MenuItemViewModel(final int titleResourceId, final Class<?> targetView) {
    this.targetView = targetView;
    this.titleResourceId = titleResourceId;
  }
  
  public String getDescription() {
    return description;
  }
  
  public Class<?> getTargetView() {
    return targetView;
  }
  
  public int getTitleResourceId() {
    return titleResourceId;
  }
  
  public void setDescription(String description) {
    this.description = description;
  }
  
}
