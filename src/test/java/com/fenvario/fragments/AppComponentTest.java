/*
 * Injects two different fragments from the application's single AppComponent and checks that they
 * receive the very same bus instance and the very same storage service, so these screens share one
 * event bus and one store.
 */
package com.fenvario.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.fenvario.BussitApplication;
import com.fenvario.di.AppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppComponentTest {

    @Test
    public void oneComponentHandsTheSameBusAndStorageToEveryScreen() {
        AppComponent component = ((BussitApplication) RuntimeEnvironment.getApplication()).getJourneyPlannerComponent();
        RouteSearchFragment search = new RouteSearchFragment();
        RouteTitleFragment title = new RouteTitleFragment();
        component.inject(search);
        component.inject(title);
        assertNotNull(search.bus);
        assertSame(search.bus, title.bus);
        assertSame(search.storageService, title.storageService);
    }
}
