/*
 * Gson model of one movie asset with id, title, product type, HD flag, rental period and price,
 * with a setter for each.
 */
package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

public class MovieAsset {

	@SerializedName("assetId")
	private String assetId;
	@SerializedName("title")
	private String title;
	@SerializedName("productType")
	private String productType;
	@SerializedName("hd")
	private boolean hd;
	/**
	 * An int that stays 0 when the JSON omits rentalPeriod; this class does not state a unit.
	 */
	@SerializedName("rentalPeriod")
	private int rentalPeriod;
	/**
	 * Kept as the string from the JSON, with no numeric parsing or currency handling in this
	 * class.
	 */
	@SerializedName("price")
	private String price;

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String value) {
		this.assetId = value;
	}

	public boolean isHd() {
		return hd;
	}

	public void setHd(boolean isHd) {
		this.hd = isHd;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String value) {
		this.price = value;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String value) {
		this.productType = value;
	}

	public int getRentalPeriod() {
		return rentalPeriod;
	}

	public void setRentalPeriod(int value) {
		this.rentalPeriod = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		this.title = value;
	}

}
