/*
 * Shows or hides the banner in a screen's view with id adView, depending on the store's test-user
 * flag. There is one overload for activities and one for fragments. Test users get the view
 * hidden; everyone else gets the ads SDK initialized with PUBID and a default request loaded into
 * the view. An exception in either path goes to crash reporting instead of reaching the caller.
 */
package com.fenvario.services;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenvario.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.crash.FirebaseCrash;

public class AdsHelper {
    public static final String PUBID = "ca-app-pub-0000000000000000/0000000000";
    private FavoritesHistoryStore storageService;

    public AdsHelper(FavoritesHistoryStore storageService) {
        this.storageService = storageService;
    }

    public void initializeAds(Activity thiz) {
        try {
            if (storageService.isTestUser()) {
                thiz.findViewById(R.id.adView).setVisibility(View.GONE);
            } else {
                MobileAds.initialize(thiz, PUBID);
                AdView mAdView = (AdView) thiz.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }

    public void initializeAds(Fragment thiz) {
        try {
            if (storageService.isTestUser()) {
                // A fragment with no view or context yet is skipped, so a call made before its
                // view exists does nothing.
                if (thiz.getView() != null && thiz.getContext() != null) {
                    thiz.getView().findViewById(R.id.adView).setVisibility(View.GONE);
                }
            } else {
                if (thiz.getView() != null && thiz.getContext() != null) {
                    MobileAds.initialize(thiz.getContext(), PUBID);
                    AdView mAdView = (AdView) thiz.getView().findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }

    /**
     * Hides the view for every user, without checking the test-user flag or catching exceptions.
     */
    public void hide(Fragment thiz) {
        if (thiz.getView() != null && thiz.getContext() != null) {
            thiz.getView().findViewById(R.id.adView).setVisibility(View.GONE);
        }
    }

}
