package com.fenvario.services;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenvario.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;
import com.google.firebase.crash.FirebaseCrash;

/**
 * Drives the banner with id adView; test users get the view hidden and no ad request is made.
 */
public class AdsHelper {
    public static final String PUBID = "ca-app-pub-0000000000000000/0000000000";
    private FavoritesHistoryStore storageService;

    public AdsHelper(FavoritesHistoryStore storageService) {
        this.storageService = storageService;
    }

    /**
     * Any exception during ad setup is reported to crash reporting and swallowed, so a failed ad
     * never stops the screen from loading.
     */
    public void initializeAds(Activity thiz) {
        try {
            if (storageService.isTestUser()) {
                thiz.findViewById(R.id.adView).setVisibility(View.GONE);
            } else {
                h.c(thiz, PUBID);
                AdView mAdView = (AdView) thiz.findViewById(R.id.adView);
                c_2 adRequest = new c_2.a_2().vT();
                mAdView.a(adRequest);
            }
        } catch (Exception e) {
            FirebaseCrash.l(e);
        }
    }

    /**
     * Does nothing while the fragment has no view or context, such as before its view is created
     * or after it is detached.
     */
    public void initializeAds(Fragment thiz) {
        try {
            if (storageService.isTestUser()) {
                if (thiz.getView() != null && thiz.getContext() != null) {
                    thiz.getView().findViewById(R.id.adView).setVisibility(View.GONE);
                }
            } else {
                if (thiz.getView() != null && thiz.getContext() != null) {
                    h.c(thiz.getContext(), PUBID);
                    AdView mAdView = (AdView) thiz.getView().findViewById(R.id.adView);
                    c_2 adRequest = new c_2.a_2().vT();
                    mAdView.a(adRequest);
                }
            }
        } catch (Exception e) {
            FirebaseCrash.l(e);
        }
    }

    /**
     * Same view and context guard as initializeAds, so calling it on a detached fragment is a
     * no-op.
     */
    public void hide(Fragment thiz) {
        if (thiz.getView() != null && thiz.getContext() != null) {
            thiz.getView().findViewById(R.id.adView).setVisibility(View.GONE);
        }
    }

}
