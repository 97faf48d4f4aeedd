package com.talnoria.esocialbike.mobileapp.model.entities;

import java.util.List;

/**
 * ListExploreEntity class is the representation of a class
 * useful to map the entity ListExploreEntity.
 */
public class ListExploreEntity
{
    /**
     * Both fields stay null until set; no empty list is created here.
     */
    private List<ExploreEntity> listExplore;

    private Integer maxDim;

    public List<ExploreEntity> getListExplore() {
        return listExplore;
    }

    public void setListExplore(List<ExploreEntity> listExplore) {
        this.listExplore = listExplore;
    }

    public Integer getMaxDim() {
        return maxDim;
    }

    public void setMaxDim(Integer maxDim) {
        this.maxDim = maxDim;
    }
}
