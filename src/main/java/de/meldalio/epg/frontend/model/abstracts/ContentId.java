/*
 * Content identifier stored as one fully qualified string of the form "qualifier:id". One
 * constructor joins the two parts. The other accepts a string that is already joined and must
 * contain a colon. Both reject null or empty input with InvalidParameterException. getShortId
 * strips the qualifier, while equals and hashCode work on the full string only.
 */
package de.meldalio.epg.frontend.model.abstracts;

import com.google.gson.annotations.SerializedName;

import de.meldalio.StringUtils;

import java.io.Serializable;
import java.security.InvalidParameterException;

public class ContentId
    implements Serializable
{
    private static final long serialVersionUID = 1376796855004971979L;

    public ContentId(String qualifier, String id)
    {
        if (StringUtils.IsNullOrEmpty(qualifier))
        {
            throw new InvalidParameterException("qualifier");
        }

        if (StringUtils.IsNullOrEmpty(id))
        {
            throw new InvalidParameterException("contentId");
        }

        // Example: qualifier "epg" and id "42" give "epg:42". Neither part is checked for colons,
        // so an id of "a:b" yields "epg:a:b".
        this.fqContentId = String.format("%1$s:%2$s", qualifier, id);
    }

    public ContentId(String fqId)
    {
        if (StringUtils.IsNullOrEmpty(fqId))
        {
            throw new InvalidParameterException("fqContentId");
        }

        // Only the presence of a colon is checked, so ":42" and "epg:" are both accepted even
        // though one side is empty.
        if (!fqId.contains(":"))
        {
            throw new InvalidParameterException("fqContentId");
        }

        this.fqContentId = fqId;
    }

    /**
     * This is the only instance field, and getFullId returns it unchanged.
     */
    @SerializedName("fqContentId")
    private String fqContentId;

    public String getFullId()
    {
        return this.fqContentId;
    }

    public String getShortId()
    {
        // if invalid id is set, return raw string
        if (StringUtils.IsNullOrEmpty(fqContentId))
        {
            return fqContentId;
        }

        // For "epg:42" the tokens are ["epg", "42"]. For "a:b:c" the result is "b:c". For "epg:"
        // the result is empty. For ":42" the result is "42".
        final String[] tokens = fqContentId.split(":", 2);

        // if there is no part after the qualifier, return raw string
        if (tokens.length <= 1)
        {
            return fqContentId;
        }
        return tokens[1];
    }

    @Override
    public int hashCode()
    {
        // Matches equals, which compares full ids. A null full id hashes to 0.
        return this.getFullId() != null ? this.getFullId().hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final ContentId that = (ContentId) obj;
        // Both constructors reject null, so getFullId is non-null for any instance they build. The
        // comparison is exact and case-sensitive: "EPG:42" is not equal to "epg:42".
        return this.getFullId().equals(that.getFullId());
    }

    @Override
    public String toString()
    {
        // Example: "epg:42" is printed as "FQContentId: epg:42".
        return String.format("FQContentId: %1$s", this.getFullId());
    }
}
