/*
 * Concrete recommendation item whose type text is the enum constant's toString, which is
 * Undefined's text until a type is set.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.RecommendationItemAbstract;

public class RecommendationItem
    extends RecommendationItemAbstract
{
    @Override
    public String getRecommendationTypeText()
    {
        return getRecommendationType().toString();
    }
}
