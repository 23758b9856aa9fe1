/*
 * Holds one dish with its three price groups and formats them as labelled text, substituting K.A.
 * when a price string is empty.
 */
package de.callebex.thusp;

// *** *** *** *** ***
// container class for mensa menu item
// *** *** *** *** ***

public class MensaMenuItem   {
	public int id;
	public float rate;
	public String name;
	public String dish;
	public String price;
	public String bPrice;
	public String gPrice;

	public MensaMenuItem() {
		rate = 0;
		this.name = "";
		this.dish = "";
		this.price = "";
		this.bPrice = "";
		this.gPrice = "";
	}

	/**
	 * Callers must keep the price fields non-null; the constructor sets them to empty strings.
	 */
	public String getbPrice(){
		// check if empty
		if (bPrice.equals(""))
			return ("Bedienstete: K.A.");
		else
			return ("Bedienstete: " + bPrice);
	}
	
	public String getgPrice(){
		// check if empty
		if (gPrice.equals(""))
			return ("Gast: K.A.");
		else
			return ("Gast: " + gPrice);
	}
	
	public String getsPrice(){
		// check if empty
		if (price.equals(""))
			return ("Student/in: K.A.");
		else
			return ("Student/in: " + price);
	}
	
	public String toString() {
		String container = "";
		container += name + "\n";
		container += dish + "\n";
		container += getsPrice() + "\n";
		container += getbPrice() + "\n";
		container += getgPrice() + "\n";
		
		return container;
	}
	
	/**
	 * Joins the three labelled prices with slashes, while toString puts name, dish and each price
	 * on its own line.
	 */
	public String getPrice(){
		return getsPrice() + "/" + getbPrice() + "/" + getgPrice();
	}
}
