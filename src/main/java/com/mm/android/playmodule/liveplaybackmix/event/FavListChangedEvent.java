package com.mm.android.playmodule.liveplaybackmix.event;

import com.mm.android.playmodule.liveplaybackmix.entity.FavAdapterItemBean;

import java.util.List;

/** Posted when the favourite points page closes: the points as they are now. */
public class FavListChangedEvent {
    private final List<FavAdapterItemBean> points;

    public FavListChangedEvent(List<FavAdapterItemBean> points) {
        this.points = points;
    }
}
