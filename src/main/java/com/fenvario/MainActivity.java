/*
 * Keeps six screen fragments in one container and switches between them with show and hide rather
 * than replace, so each keeps its state. Selecting a tab records current and previous, then
 * showScreen shows only the current fragment, calls its onScreen hook and sets the floating button
 * from its action icon. Every screen is cast to ScreenAction. The activity also serves as
 * navigation callback: onGoBack reselects the previous tab, and onAlert puts a count in the alerts
 * title.
 */
package com.fenvario;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fenvario.fragments.AlarmFragment;
import com.fenvario.fragments.AlertsFragment;
import com.fenvario.fragments.FavoritesFragment;
import com.fenvario.fragments.LineSearchFragment;
import com.fenvario.fragments.RouteSearchFragment;
import com.fenvario.fragments.StopSearchFragment;
import com.fenvario.utils.LocationListenerActivity;
import com.fenvario.utils.NavigationCallback;
import com.fenvario.utils.ScreenAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: one tab a screen (route search, stops, lines, favourites, alarm, alerts). The
 * floating action button shows the shown screen's icon and runs its action.
 */
public class MainActivity extends LocationListenerActivity implements NavigationCallback {

    private static final String SCREEN = "SCREEN";
    /**
     * Position of AlertsFragment in the created array, in TITLES and in the tab row; all three
     * must keep the same order.
     */
    private static final int ALERTS = 5;
    private static final int[] TITLES = {R.string.routes, R.string.stops, R.string.lines, R.string.favorites, R.string.alarm, R.string.alerts};

    private final List<Fragment> screens = new ArrayList<>();
    /**
     * Index of the shown screen, saved under SCREEN. previous holds the one before the last switch
     * and is used by onGoBack.
     */
    private int current;
    private int previous;
    private TabLayout tabs;
    private FloatingActionButton fab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        current = savedInstanceState != null ? savedInstanceState.getInt(SCREEN, 0) : 0;
        previous = current;

        // New instances are built on every creation but used only where the fragment manager holds
        // no fragment tagged SCREEN plus the index. After recreation the restored fragments win
        // and these are dropped.
        Fragment[] created = {RouteSearchFragment.newInstance(), StopSearchFragment.newInstance(), LineSearchFragment.newInstance(),
                FavoritesFragment.newInstance(), AlarmFragment.newInstance(), AlertsFragment.newInstance()};
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        tabs = (TabLayout) findViewById(R.id.tabs);
        for (int i = 0; i < created.length; i++) {
            Fragment screen = fragmentManager.findFragmentByTag(SCREEN + i);
            if (screen == null) {
                screen = created[i];
                transaction.add(R.id.container, screen, SCREEN + i);
            }
            if (i != current) {
                transaction.hide(screen);
            }
            screens.add(screen);
            // The tab listener is attached only further down, so selecting the current tab here
            // does not call showScreen; onPostCreate does that.
            tabs.addTab(tabs.newTab().setText(TITLES[i]), i == current);
        }
        // Synchronous commit, so the fragments are attached before setAlertsListener and the first
        // showScreen.
        transaction.commitNow();
        ((AlertsFragment) screens.get(ALERTS)).setAlertsListener(this);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScreenAction) screens.get(current)).performAction();
            }
        });
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // previous changes on every selection, onGoBack's own included. Going from tab 0
                // to 3 and back leaves previous at 3, so going back twice toggles between the two
                // tabs.
                previous = current;
                current = tab.getPosition();
                showScreen();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showScreen();
    }

    private void showScreen() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < screens.size(); i++) {
            if (i == current) {
                transaction.show(screens.get(i));
            } else {
                transaction.hide(screens.get(i));
            }
        }
        transaction.commitNow();
        ScreenAction screen = (ScreenAction) screens.get(current);
        screen.onScreen();
        // An icon of 0 means the screen has no action, so the button is hidden.
        if (screen.getActionIcon() != 0) {
            fab.setImageResource(screen.getActionIcon());
            fab.show();
        } else {
            fab.hide();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SCREEN, current);
    }

    @Override
    public void onGoBack() {
        tabs.getTabAt(previous).select();
    }

    @Override
    public void onAlert(int count) {
        // With a count of 3 the tab reads the alerts title plus " (3)"; zero or less gives the
        // bare title.
        tabs.getTabAt(ALERTS).setText(count > 0 ? getString(R.string.alerts) + " (" + count + ")" : getString(R.string.alerts));
    }
}
