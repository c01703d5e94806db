/*
 * Base for the favourite-list screens. A subclass injects the store, supplies the list and builds
 * one row fragment per item; setFavorites then puts those rows into R.id.container as child
 * fragments. Injection runs in onCreateView, before onViewCreated first builds the rows, because
 * favorites reads the injected store. The rows are built again whenever a row reports a removal or
 * the screen is shown.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManagerIndices;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.SaveRemovedListener;
import com.fenvario.utils.ScreenAction;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

import javax.inject.Inject;

/**
 * A list of stored favourites, one row fragment each; removing one rebuilds the list, and so does
 * showing the screen.
 */
public abstract class FavoriteListFragment<T> extends Fragment implements ScreenAction, SaveRemovedListener {

    @Inject
    FavoritesHistoryStore storageService;

    abstract void inject(BussitApplication application);

    abstract List<T> favorites();

    abstract Fragment row(T favorite, boolean last) throws Exception;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_items, container, false);
        inject((BussitApplication) getActivity().getApplication());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setFavorites();
    }

    /**
     * Replaces every child fragment in one transaction. All current children are removed, then one
     * row is added per favorite, with last true only for the final index: three favorites give
     * false, false, true. A row that throws is reported and left out. An empty list leaves the
     * container empty.
     */
    private void setFavorites() {
        // onScreen can arrive while there is no view, and the rows need the view's container, so
        // nothing is built then.
        if (getView() == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            transaction.remove(fragment);
        }
        List<T> favorites = favorites();
        for (int i = 0; i < favorites.size(); i++) {
            try {
                transaction.add(R.id.container, row(favorites.get(i), i == favorites.size() - 1));
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
        }
        transaction.commitNow();
        FragmentManagerIndices.reorderIndices(getChildFragmentManager());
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
