/*
 * Plain holder for a list entry's key, display value, rating and status, all kept as strings.
 */
package de.callebex.thusp;

public class MensaNaviItem {
	public String key;
	public String value;
	public String rate;
	public String status;
	
	public MensaNaviItem(){
		this(null, null, null, null);
	}

	public MensaNaviItem(String key, String value, String rate, String status) {
		this.key = key;
		this.value = value;
		this.rate = rate;
		this.status = status;
	}

	/**
	 * A null value falls back to a fixed placeholder text.
	 */
	public String toString() {
		if (value == null)
			return "i am empty";
		else
			return value;
	}
}
