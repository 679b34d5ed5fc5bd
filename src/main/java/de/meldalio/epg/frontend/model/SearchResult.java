/*
 * Keeps EPG hits and VOD hits in two separate lists. Both lists start empty, so the getters return
 * a non-null list until a setter replaces it.
 */
package de.meldalio.epg.frontend.model;

import de.meldalio.epg.frontend.model.abstracts.EpgDataAbstract;
import de.meldalio.epg.frontend.model.abstracts.VodDataAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates the various components of a client search
 */
public class SearchResult
{
    private List<EpgDataAbstract> epgDataList = new ArrayList<EpgDataAbstract>();
    private List<VodDataAbstract> vodDataList = new ArrayList<VodDataAbstract>();

    /**
     * The stored list itself is returned, not a copy, so a caller who adds to it changes this
     * result.
     */
    public List<EpgDataAbstract> getEpgData()
    {
        return this.epgDataList;
    }

    public List<VodDataAbstract> getVodData()
    {
        return this.vodDataList;
    }

    /**
     * The given reference is stored as it is, so passing null makes getEpgData return null. The
     * same holds for setVodData.
     */
    public void setEpgData(List<EpgDataAbstract> data)
    {
        this.epgDataList = data;
    }

    public void setVodData(List<VodDataAbstract> data)
    {
        this.vodDataList = data;
    }
}
