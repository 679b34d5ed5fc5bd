/*
 * Offers a date picker in the options menu as a submenu of up to fourteen days, from today to
 * thirteen days ahead. The list is built once, when the provider is constructed. initialize binds
 * the provider to its menu item and titles that item with the app-wide selected date held by App.
 * onPrepareSubMenu fills the submenu from dateValues and registers the provider as click listener.
 * onMenuItemClick maps the clicked title back to its Calendar, stores it in App and notifies the
 * activity. initialize must have bound the item before any click, because the click handler
 * retitles it.
 */
package de.meldalio.android.epg.view.actionprovider;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import de.meldalio.DateUtils;
import de.meldalio.Tuple;
import de.meldalio.android.epg.App;
import de.meldalio.android.epg.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
  
  /**
   * Long label format for entries after tomorrow; these labels are also the text matched when an
   * entry is clicked.
   */
  private static final String      DATE_FORMAT       = "EEE dd.MM.yy";
  
  /**
   * Short format for the action bar title, giving weekday, day and month without the year.
   */
  private static final String      DATE_FORMAT_SHORT = "EEE dd.MM";
  
  /**
   * Label and day pairs in display order. The label is the lookup key in onMenuItemClick, so no
   * two labels may be equal.
   */
  private List<Tuple<String, Calendar>> dateValues        = new ArrayList<Tuple<String, Calendar>>();
  
  /**
   * The action bar item whose title shows the selected day; null until initialize binds it.
   */
  private MenuItem         menuItem;
  
  /**
   * For activities that want to use the select day action bar, use this method to initialize the menu
   * @param menu the menu of the options menu
   */
  public static void initialize(final Menu menu) {
    MenuItem menuItem = menu.findItem(R.id.optionsmenu_datepicker);
    if(menuItem != null) {
      DatePickerActionProvider dpap = (DatePickerActionProvider)MenuItemCompat.getActionProvider(menuItem);
      // Binding happens only while menuItem is still null, so a later initialize on the same
      // provider leaves the first binding and title alone.
      if(dpap != null && dpap.menuItem == null) {
        dpap.menuItem = menuItem;
        try {
          String date = DateUtils.dateTimeToString(App.getSelectedDate(), DATE_FORMAT_SHORT);
          if(!menuItem.getTitle().equals(date)) {
            menuItem.setTitle(date);
          }
        } catch (ParseException e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Interface with which an activity can become notice of a date change by implementing this interface and setting this activity as the context.
   *
   */
  public interface IOnDateChangedListener {
    void onDateChanged(Calendar date);
  }
  
  public DatePickerActionProvider(Context context) {
    super(context);
    initializeDateValues();
  }
  
  @Override
  public boolean hasSubMenu() {
    return true;
  }
  
  /**
   * Offsets 0 and 1 get localized labels and the loop adds offsets 2 through 13. Each entry calls
   * getCurrentDay again before adding its offset. A ParseException ends the loop and leaves a
   * shorter list.
   */
  private void initializeDateValues() {
    dateValues.clear();
    Calendar cal;
    cal = DateUtils.getCurrentDay();
    dateValues.add(new Tuple<String, Calendar>(getContext().getString(R.string.datepicker_today), cal));
    cal = DateUtils.getCurrentDay();
    cal.add(Calendar.DAY_OF_MONTH, 1);
    dateValues.add(new Tuple<String, Calendar>(getContext().getString(R.string.datepicker_tomorrow), cal));
    for (int i = 0; i < 12; i++) {
      try {
        cal = DateUtils.getCurrentDay();
        // i + 2 skips the two days already added: i = 0 gives the day after tomorrow and i = 11
        // gives today plus 13.
        cal.add(Calendar.DAY_OF_MONTH, i + 2);
        dateValues.add(new Tuple<String, Calendar>(DateUtils.dateTimeToString(cal, DATE_FORMAT), cal));
      } catch (ParseException e) {
        e.printStackTrace();
        break;
      }
    }
  }
  
  @Override
  public View onCreateActionView() {
    // Returning null leaves the item a plain titled menu entry; the days are reached through the
    // submenu, since hasSubMenu returns true.
    return null;
  }
  
  @Override
  public boolean onMenuItemClick(final MenuItem item) {
    // Finds the clicked day by comparing the item title with each label. A title with no match
    // leaves newDate null, and the click changes nothing.
    Calendar newDate = null;
    for (Tuple<String, Calendar> entry : dateValues) {
      if(item.getTitle().equals(entry.left)) {
        newDate = entry.right;
        break;
      }
    }
    if(newDate != null) {
      // Picking the day that is already selected does nothing: no retitle and no listener call.
      if(!newDate.equals(App.getSelectedDate())) {
        try {
          // The title is set before App is updated, so if formatting throws, neither the selected
          // date nor any listener changes.
          menuItem.setTitle(DateUtils.dateTimeToString(newDate, DATE_FORMAT_SHORT));
          App.setSelectedDate(newDate);
      
          // The listener is either the context itself or, when the context is a
          // ContextThemeWrapper, its base context; any other context gets no callback.
          if(getContext() instanceof IOnDateChangedListener) {
            ((IOnDateChangedListener) getContext()).onDateChanged(newDate);
          }
          else if (getContext() instanceof ContextThemeWrapper && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof IOnDateChangedListener) {
            ((IOnDateChangedListener) ((ContextThemeWrapper) getContext()).getBaseContext()).onDateChanged(newDate);
          }
        } catch (ParseException e) {
          e.printStackTrace();
        }
      }
    }
    // Returns true for every click, marking it handled even when nothing changed.
    return true;
  }
  
  @Override
  public void onPrepareSubMenu(SubMenu subMenu) {
    // Clearing first keeps the day entries from being appended again each time the submenu is
    // prepared.
    subMenu.clear();
    for (Tuple<String, Calendar> entry : dateValues) {
      MenuItem mi = subMenu.add(entry.left);
      mi.setOnMenuItemClickListener(this);
    }
  }
  
}
