/*
 * Lists the stored favourite stops. The base list fragment takes them from the store's
 * getFavoriteStops and calls row for each one. Each row is a FAVORITE-type StopFragment, flagged
 * when it is the last row, with this fragment as its listener, so a removal reported back rebuilds
 * the list.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvario.BussitApplication;
import com.fenvario.model.Stop;

import java.util.List;

/**
 * The favourite stops, one StopFragment row each.
 */
public class FavoriteStopsFragment extends FavoriteListFragment<Stop> {

    public static FavoriteStopsFragment newInstance() {
        FavoriteStopsFragment fragment = new FavoriteStopsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    void inject(BussitApplication application) {
        application.getJourneyPlannerComponent().inject(this);
    }

    @Override
    List<Stop> favorites() {
        return storageService.getFavoriteStops();
    }

    @Override
    Fragment row(Stop stop, boolean last) throws Exception {
        StopFragment row = StopFragment.newInstance(stop, StopFragment.StopListType.FAVORITE, last);
        row.setListener(this);
        return row;
    }
}
