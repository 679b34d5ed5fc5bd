package de.meldalio.android.epg.activity;

import java.security.InvalidParameterException;
import java.util.Date;

/**
 * Zeitbasierte Freigabe von den verschiedenen Funktionen. Datumswerte mit denen
 * sich die vom Backend ermittelten Zeitwerte vergleichen lassen. Nach der
 * Interpretation dieser Werte kann man den Anwendungsstatus und einige
 * Anwendungsdaten entsprechend bearbeiten.
 */
public class BackendTimeManager {
	/**
	 * Backend Zeit mit der der Anwendungsstatus abgeglichen wird.
	 */
	private Date backendTime = new Date();

	/**
	 * Backend Zeit mit der die Integritaet der Aufnahmen abgeglichen wird.
	 */
	private Date backendTimeRecordings = new Date();

	/**
	 * Backend Zeit mit der die Integritaet der Erinnerungen abgeglichen wird.
	 */
	private Date backendTimeReminders = new Date();

	/**
	 * Setzt alle drei Datumswerte auf die aktuelle Zeit, damit bei einem
	 * erzwungenen Refresh neue Daten geholt werden
	 */
	public void refresh() {
		// setBackendTime already resets the recordings and reminders values to now, so these two
		// calls only set them to a fresh Date once more.
		this.setBackendTime(new Date());
		this.setBackendTimeRecordings(new Date());
		this.setBackendTimeReminders(new Date());
	}

	/**
	 * Vergleichen den uebergebenen {@link Date} mit dem BackendTime Date Wert
	 * um zu ueberpruefen, ob es sich nun um einen neuen Wert handelt oder einen
	 * bereits verarbeiteten
	 * 
	 * @param backendTime
	 *            uebergebene {@link Date} Wert
	 * @return ob es sich um einen neuen {@link Date} Wert handelt
	 */
	public boolean checkBackendTime(Date backendTime) {

		// Verhindern das null Objekte weiterverwendet werden
		if (backendTime == null) {
			// A null argument ends in an unchecked InvalidParameterException, never a false
			// result, so callers must not pass values straight from an optional field.
			throw new InvalidParameterException("backendTime");
		}

		boolean isNew = false;

		// Date.equals compares the millisecond value, so a different instance with the same time
		// counts as already processed.
		if (this.getBackendTime().equals(backendTime)) {
			// Bei gleichem Wert handelt es sich nicht um einen neuen Wert
			isNew = false;
		} else {
			// Wenn es sich um einen neuen Wert handelt, wird dieser abgespeichert
			// und die beiden anderen Werte werden dabei zurueckgesetzt
			this.setBackendTime(backendTime);

			// A new main time also resets recordings and reminders to now, so their next check
			// almost surely reports any backend value as new.
			isNew = true;
		}

		return isNew;
	}

	/**
	 * Vergleichen den uebergebenen {@link Date} mit dem BackendTime Date Wert
	 * der Aufnahmen um zu ueberpruefen, ob es sich nun um einen neuen Wert
	 * handelt oder einen bereits verarbeiteten
	 * 
	 * @param backendTime
	 *            uebergebene {@link Date} Wert
	 * @return ob es sich um einen neuen {@link Date} Wert handelt
	 */
	public boolean checkBackendTimeRecordings(Date backendTime) {

		// Verhindern das null Objekte weiterverwendet werden
		if (backendTime == null) {
			throw new InvalidParameterException("backendTime");
		}
		boolean isNew = false;

		// Unlike the main check, a new recordings time touches neither of the other two values.
		if (this.getBackendTimeRecordings().equals(backendTime)) {
			// Bei gleichem Wert handelt es sich nicht um einen neuen Wert
			isNew = false;
		} else {
			// Wenn es sich um einen neuen Wert handelt, wird dieser abgespeichert
			this.setBackendTimeRecordings(backendTime);

			isNew = true;
		}

		return isNew;
	}

	/**
	 * Vergleichen den uebergebenen {@link Date} mit dem BackendTime Date Wert
	 * der Erinnerungen um zu ueberpruefen, ob es sich nun um einen neuen Wert
	 * handelt oder einen bereits verarbeiteten
	 * 
	 * @param backendTime
	 *            uebergebene {@link Date} Wert
	 * @return ob es sich um einen neuen {@link Date} Wert handelt
	 */
	public boolean checkBackendTimeReminders(Date backendTime) {

		// Verhindern das null Objekte weiterverwendet werden
		if (backendTime == null) {
			throw new InvalidParameterException("backendTime");
		}
		boolean isNew = false;

		if (this.getBackendTimeReminders().equals(backendTime)) {
			// Bei gleichem Wert handelt es sich nicht um einen neuen Wert
			isNew = false;
		} else {
			// Wenn es sich um einen neuen Wert handelt, wird dieser abgespeichert
			this.setBackendTimeReminders(backendTime);

			isNew = true;
		}

		return isNew;
	}

	/**
	 * Holen des Wertes backendTime
	 * 
	 * @return Date Wert
	 */
	private Date getBackendTime() {
		return backendTime;
	}

	/**
	 * Setzen des Wertes backendTime
	 * 
	 * @param backendTime Wert
	 */
	private void setBackendTime(Date backendTime) {
		// The given Date is stored by reference, so changing that object later changes what the
		// next check compares against.
		this.backendTime = backendTime;
		// Sobald der neue Wert gesetzt wurde, werden die Werte der Aufnahmen
		// und Erinnerungen auf die aktuelle Zeit zurueckgesetzt.
		this.setBackendTimeRecordings(new Date());
		this.setBackendTimeReminders(new Date());
	}

	/**
	 * Holen des Wertes backendTimeRecordings
	 * 
	 * @return Date Wert
	 */
	private Date getBackendTimeRecordings() {
		return backendTimeRecordings;
	}

	/**
	* Setzen des Wertes backendTimeRecordings
	* 
	* @param backendTimeRecordings Wert
	*/
	private void setBackendTimeRecordings(Date backendTimeRecordings) {
		// Stores only this value and never resets the others.
		this.backendTimeRecordings = backendTimeRecordings;
	}

	/**
	 * Holen des Wertes backendTimeReminders
	 * 
	 * @return Date Wert
	 */
	private Date getBackendTimeReminders() {
		return backendTimeReminders;
	}

	/**
	 * Setzen des Wertes backendTimeReminders
	 * 
	 * @param backendTimeReminders Wert
	 */
	private void setBackendTimeReminders(Date backendTimeReminders) {
		this.backendTimeReminders = backendTimeReminders;
	}
}
