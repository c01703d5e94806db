/*
 * Lists the stored favourite lines. The base list fragment takes the routes from the store's
 * getFavoriteLines and calls row for each one. Each row is a FAVORITE-style LineFragment, flagged
 * when it is the last row, with this fragment as its listener, so a removal reported back rebuilds
 * the list.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvario.BussitApplication;
import com.fenvario.model.Route;

import java.util.List;

/**
 * The favourite lines, one LineFragment row each.
 */
public class FavoriteLinesFragment extends FavoriteListFragment<Route> {

    public static FavoriteLinesFragment newInstance() {
        FavoriteLinesFragment fragment = new FavoriteLinesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    void inject(BussitApplication application) {
        application.getJourneyPlannerComponent().inject(this);
    }

    @Override
    List<Route> favorites() {
        return storageService.getFavoriteLines();
    }

    @Override
    Fragment row(Route line, boolean last) throws Exception {
        LineFragment row = LineFragment.newInstance(line, LineFragment.LineDisplayType.FAVORITE, last);
        row.setListener(this);
        return row;
    }
}
