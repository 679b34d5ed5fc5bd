/*
 * List item that carries a recommendation type, which is Undefined until set. Subclasses must
 * supply an abstract text form; RecommendationItem builds it from the enum's toString.
 */
package de.meldalio.epg.frontend.model.abstracts;

import de.meldalio.epg.common.RecommendationType;

public abstract class RecommendationItemAbstract
    extends ListContentItemAbstract
{
    private RecommendationType recommendationType = RecommendationType.Undefined;

    public RecommendationType getRecommendationType()
    {
        return this.recommendationType;
    }

    public void setRecommendationType(RecommendationType recommendationType)
    {
        this.recommendationType = recommendationType;
    }

    public abstract String getRecommendationTypeText();
}
