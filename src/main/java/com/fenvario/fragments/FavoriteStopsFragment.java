package com.fenvario.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.model.Stop;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.SaveRemovedListener;
import com.fenvario.utils.ScreenAction;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

import javax.inject.Inject;

/**
 * The favourite stops, one StopFragment row each; removing one rebuilds the list.
 */
public class FavoriteStopsFragment extends Fragment implements ScreenAction, SaveRemovedListener {

    @Inject
    FavoritesHistoryStore storageService;

    public static FavoriteStopsFragment newInstance() {
        FavoriteStopsFragment fragment = new FavoriteStopsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_items, container, false);
        ((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setFavorites();
    }

    private void setFavorites() {
        if (getView() == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        List<Stop> stops = storageService.getFavoriteStops();
        for (int i = 0; i < stops.size(); i++) {
            try {
                StopFragment row = StopFragment.newInstance(stops.get(i), StopFragment.StopListType.FAVORITE, i == stops.size() - 1);
                row.setListener(this);
                transaction.add(R.id.container, row);
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
        }
        transaction.commitNow();
        android.support.v4.app.v.reorderIndices(getChildFragmentManager());
    }

    @Override
    public void onSaveRemoved(Object item, String title) {
        setFavorites();
    }

    @Override
    public void onScreen() {
        setFavorites();
    }

    @Override
    public int getActionIcon() {
        return 0;
    }

    @Override
    public void performAction() {
    }
}
