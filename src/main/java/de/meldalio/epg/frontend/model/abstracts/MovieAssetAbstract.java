/*
 * Serializable holder for an asset's id, product type, title, price text, rental period and HD
 * flag, with plain getters and setters and no validation.
 */
package de.meldalio.epg.frontend.model.abstracts;

import java.io.Serializable;

public abstract class MovieAssetAbstract
    implements Serializable
{
    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public String getAssetId()
    {
        return this._assetId;
    }

    public String getPrice()
    {
        return this._price;
    }

    public String getProductType()
    {
        return this._productType;
    }

    public int getRentalPeriod()
    {
        return this._rentalPeriod;
    }

    public String getTitle()
    {
        return this._title;
    }

    public boolean isHd()
    {
        return this._isHd;
    }

    private String _assetId;
    private String _productType;
    private String _title;
    /**
     * A primitive int, so an unset period reads as 0. This class fixes no unit for it.
     */
    private int _rentalPeriod;
    private boolean _isHd;
    /**
     * Text, like the price in ListContentItemAbstract, and never parsed here.
     */
    private String _price;

    public void setAssetId(String id)
    {
        this._assetId = id;
    }

    public void setIsHd(boolean hd)
    {
        this._isHd = hd;
    }

    public void setPrice(String price)
    {
        this._price = price;
    }

    public void setProductType(String productType)
    {
        this._productType = productType;
    }

    public void setRentalPeriod(int rentalPeriod)
    {
        this._rentalPeriod = rentalPeriod;
    }

    public void setTitle(String title)
    {
        this._title = title;
    }
}
