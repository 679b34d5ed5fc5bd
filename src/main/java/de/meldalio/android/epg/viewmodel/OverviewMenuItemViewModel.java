/*
 * Menu entry that also carries an OverviewMenuOptions value, fixed at construction, next to the
 * inherited title resource and target class.
 */
package de.meldalio.android.epg.viewmodel;

public class OverviewMenuItemViewModel extends MenuItemViewModel {
  
  private final OverviewMenuOptions option;
  
  public OverviewMenuItemViewModel(final OverviewMenuOptions option, final int titleResourceId, final Class<?> targetView) {
    super(titleResourceId, targetView);
    this.option = option;
  }
  
  public OverviewMenuOptions getOption() {
    return option;
  }
  
}
