/*
 * Holds detail data for one item: a title, a separate action-bar title, three metadata text lines,
 * a description, actors and directors, an image URL, a rating type and a numeric rating value, and
 * the ContentId and rateable id that identify the item. BroadcastDetailsAbstract extends it with
 * timing and channel data. Every member is a plain getter or setter with no validation and no
 * derived values. Fields stay null, or 0.0 for the rating, until they are set.
 */
package de.meldalio.epg.frontend.model.abstracts;

public abstract class DetailsAbstract
{
    /**
     * Independent of title. Neither field falls back to the other when it is null.
     */
    private String actionBarTitle;
    /**
     * A plain string kept apart from contentId. Nothing here links the two or checks that they
     * match.
     */
    private String rateableId;
    /**
     * Actors and directors are each one string, not a list. Any separation between names is up to
     * whoever fills them.
     */
    private String actors;
    private String description;
    private String directors;
    private String firstMetaDataLine;
    private String imageUrl;
    /**
     * Null until setContentId is called. ContentId checks its own format, but this class does not
     * check it.
     */
    private ContentId contentId;
    private String ratingType;
    /**
     * A primitive double, so an unset rating reads as 0.0 and cannot be told apart from a real
     * zero rating.
     */
    private double ratingValue;
    private String secondMetaDataLine;
    private String title;
    private String thirdMetaDataLine;

    public String getActionBarTitle()
    {
        return this.actionBarTitle;
    }

    public String getActors()
    {
        return this.actors;
    }

    public String getDescription()
    {
        return this.description;
    }

    public String getDirectors()
    {
        return this.directors;
    }

    public String getFirstMetaDataLine()
    {
        return this.firstMetaDataLine;
    }

    public String getImageUrl()
    {
        return this.imageUrl;
    }

    public ContentId getContentId()
    {
        return this.contentId;
    }

    public String getRatingType()
    {
        return this.ratingType;
    }

    public double getRatingValue()
    {
        return this.ratingValue;
    }

    public String getSecondMetaDataLine()
    {
        return this.secondMetaDataLine;
    }

    public String getTitle()
    {
        return this.title;
    }

    public void setActionBarTitle(String actionBarTitle)
    {
        this.actionBarTitle = actionBarTitle;
    }

    public void setActors(String actors)
    {
        this.actors = actors;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDirectors(String directors)
    {
        this.directors = directors;
    }

    public void setFirstMetaDataLine(String firstMetaDataLine)
    {
        this.firstMetaDataLine = firstMetaDataLine;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setContentId(ContentId contentId)
    {
        this.contentId = contentId;
    }

    public void setRatingType(String ratingType)
    {
        this.ratingType = ratingType;
    }

    public void setRatingValue(double ratingValue)
    {
        this.ratingValue = ratingValue;
    }

    public void setSecondMetaDataLine(String secondMetaDataLine)
    {
        this.secondMetaDataLine = secondMetaDataLine;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
    public String getRateableId()
    {
        return this.rateableId;
    }

    public void setRateableId(String rateableId)
    {
        this.rateableId = rateableId;
    }

    public String getThirdMetaDataLine()
    {
        return thirdMetaDataLine;
    }

    public void setThirdMetaDataLine(String thirdMetaDataLine)
    {
        this.thirdMetaDataLine = thirdMetaDataLine;
    }
}
