/*
 * Lets the user pick a start or end address for a journey, either from a recent-addresses list or
 * by searching on the text typed into the toolbar search field. Typing three or more characters
 * cancels any running search and enqueues a new one. The response is posted on the event bus and
 * handled on the main thread, where the result list replaces the current fragments. Failures are
 * retried up to three times before an error dialog. Picking an address stores it in recent history
 * unless it is a reverse location, writes it serialized into the result intent and finishes.
 */
package com.fenvario;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManagerIndices;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.event.GeoCodeHolder;
import com.fenvario.event.GeoCodingEvent;
import com.fenvario.geocode.Feature;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.GeoCodingResult;
import com.fenvario.geocode.ReverseLocation;
import com.fenvario.fragments.AddressFragment;
import com.fenvario.fragments.RecentAddressesFragment;
import com.fenvario.services.ServiceCall;
import com.fenvario.services.ServiceCallback;
import com.fenvario.services.FavoritesHistoryStore;
import com.fenvario.utils.AddressListenable;
import com.fenvario.utils.AddressPickListener;
import com.fenvario.utils.LocationListenerActivity;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts both as the callback for its own search calls and as the listener for the address fragments
 * it adds, so every fragment's pick, favorite and text events come back here.
 */
public class AddressSelectActivity extends LocationListenerActivity implements ServiceCallback<GeoCodingResult>, AddressPickListener {


    /**
     * Passed in under TYPE_KEY and used only to choose the toolbar title: FROM gives the from
     * title, and anything else, including a missing extra, gives the to title.
     */
    public enum AddressType {
        FROM,
        TO
    }

    /**
     * TYPE_KEY carries the AddressType in, and GEO_CODING carries the serialized picked address
     * back out.
     */
    public static final String TYPE_KEY = "TYPE";
    public static final String GEO_CODING = "GEO_CODING";

    private static final String RECENT_FRAG = "RECENT_FRAG";

    public static final int REQUEST_CODE = 100;
    private EditText searchText;
    /**
     * The search currently in flight, kept so that each new query or clearing of the text can
     * cancel it first; onResponse ignores calls that were cancelled.
     */
    private ServiceCall<GeoCodingResult> searchCall;

    private AddressType type;

    /**
     * Number of reruns made for the current query. It is reset to zero on every new user search
     * and raised by onFailure, which stops rerunning once it reaches 3.
     */
    int retry = 0;
    /**
     * True while the recent list is shown rather than search results; favorite changes rebuild the
     * screen only in that state.
     */
    private boolean showingDefault;

    @Inject
    FavoritesHistoryStore storageService;

    /**
     * Runs on the main thread when a GeoCodeHolder event arrives, refreshing the current-location
     * text in the recent list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationResolved(GeoCodeHolder holder){
        showAddress();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_select);
        ((BussitApplication) getApplication()).getJourneyPlannerComponent().inject(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        type = (AddressType) getIntent().getSerializableExtra(TYPE_KEY);
        if (type == AddressType.FROM) {
            getSupportActionBar().setTitle(getString(R.string.from));
        } else {
            getSupportActionBar().setTitle(getString(R.string.to));
        }

        ((ImageView) findViewById(R.id.search).findViewById(R.id.icon)).setImageResource(R.drawable.ic_search_grey_24dp);
        final ImageButton button = (ImageButton) findViewById(R.id.search).findViewById(R.id.button);
        button.setImageResource(R.drawable.ic_close_grey_24dp);
        // The icon, clear button and text field are looked up inside the included search layout,
        // not from the activity root.
        searchText = (EditText) findViewById(R.id.search).findViewById(R.id.text);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        searchText.setHint(getText(R.string.search));

        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text hides the clear button, cancels a running search and returns
                // to the recent list.
                if (searchText.getText().length() > 0) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.INVISIBLE);
                    if (searchCall != null) {
                        searchCall.cancel();
                    }
                    showDefault();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Editable searchQuery = searchText.getText();
                // Three or more characters start a search. For example, typing a and then ab makes
                // no call, abc enqueues a search for abc, and abcd cancels that and enqueues abcd.
                // retry is reset because this is a fresh query.
                if (searchQuery.length() > 2) {
                    findViewById(R.id.result_scroll).setVisibility(View.GONE);
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

                    if (searchCall != null) {
                        searchCall.cancel();
                    }
                    retry = 0;
                    searchCall = journeyPlannerService.getAddressList(searchQuery.toString());
                    searchCall.enqueue(AddressSelectActivity.this);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Editable searchQuery = searchText.getText();
                // Pressing the search key repeats the same search as typing, with the same
                // three-character minimum; returning true consumes the action even when no search
                // starts.
                if (searchQuery.length() > 2) {
                    findViewById(R.id.result_scroll).setVisibility(View.GONE);
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    if (searchCall != null) {
                        searchCall.cancel();
                    }
                    retry = 0;
                    searchCall = journeyPlannerService.getAddressList(searchQuery.toString());
                    searchCall.enqueue(AddressSelectActivity.this);
                }

                return true;
            }
        });
        ((NestedScrollView) findViewById(R.id.result_scroll)).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling the results dismisses the keyboard so it does not cover them.
                hideKeyboard(v);
            }
        });


        showDefault();

    }


    /**
     * Does nothing unless the recent fragment is present and myGeoCode is set, so a location event
     * that arrives while search results are shown changes nothing.
     */
    public void showAddress() {
        if (getSupportFragmentManager() != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(RECENT_FRAG);
            if (fragment != null) {
                if (fragment instanceof RecentAddressesFragment && myGeoCode != null) {
                    ((RecentAddressesFragment) fragment).setAddressText(myGeoCode.getName());
                }
            }
        }
    }

    /**
     * Replaces everything in the result container with a fresh recent list, seeded with the
     * current location name or an empty string before a location is known. commitNow makes the
     * fragment findable by tag straight away in showAddress.
     */
    public void showDefault() {
        showingDefault = true;
        removeFragments();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        RecentAddressesFragment frag = RecentAddressesFragment.newInstance(myGeoCode!=null?myGeoCode.getName():"");
        frag.setAddressListener(this);
        fragmentTransaction.add(R.id.result_container, frag, RECENT_FRAG);
        fragmentTransaction.commitNow();
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.result_scroll).setVisibility(View.VISIBLE);
        showAddress();
    }

    /**
     * Removes every fragment the manager holds in one transaction committed immediately, so the
     * next transaction adds to an empty container; null entries in the list are skipped.
     */
    public void removeFragments() {
        List<Fragment> fList = getSupportFragmentManager().getFragments();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fList != null) {
            for (Fragment f : fList) {
                if (f != null) {
                    fragmentTransaction.remove(f);
                }
            }
        }
        fragmentTransaction.commitNow();
        FragmentManagerIndices.reorderIndices(getSupportFragmentManager());
    }


    @Override
    public void onResume() {

        super.onResume();

        // Hooks every listenable fragment present at resume back up to this activity, so it
        // reports its events here whichever path created it.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment f : fragments) {
            if (f != null && f instanceof AddressListenable) {
                ((AddressListenable) f).setAddressListener(this);
            }
        }

        // Focuses the search field and raises the keyboard; any exception here is only logged and
        // does not stop the resume.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    searchText.requestFocus();
                    showKeyboard(searchText);
                }catch (Exception e){
                    Log.e("","",e);
                }
            }
        });
    }

    public void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    /**
     * Results from cancelled calls and null responses are dropped, so only the latest search
     * reaches the list. The result goes to the bus and is shown by displayGeoCodings on the main
     * thread.
     */
    @Override
    public void onResponse(okhttp3.Call call, GeoCodingResult response) {
        if (!call.isCanceled() && response != null) {
            GeoCodingEvent event = new GeoCodingEvent(response);
            bus.post(event);
        }

    }

    /**
     * Replaces the current fragments with one AddressFragment per returned feature, in order. The
     * last-item flag is true only for the final one, so with three features only index 2 gets
     * true. A null result leaves the container empty, and the list and progress bar are swapped
     * back either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void displayGeoCodings(GeoCodingEvent event) {
        showingDefault = false;
        removeFragments();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (event.getGeoCodings() != null) {
            List<Feature> arrayList = event.getGeoCodings().getFeatures();

            for (int i = 0; i < arrayList.size(); i++) {
                GeoCode geoCode = TransportUtils.featureToGeocoding(arrayList.get(i));
                AddressFragment frag = AddressFragment.newInstance(geoCode, AddressFragment.AddressType.RECENT, i == arrayList.size() - 1);
                frag.setAddressListener(this);
                fragmentTransaction.add(R.id.result_container, frag);
            }
        }
        fragmentTransaction.commitNow();
        findViewById(R.id.result_scroll).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);

    }


    /**
     * Runs on the main thread, and cancelled calls are ignored. A JSON mapping error only hides
     * the progress bar. Other errors rerun the current query and count each rerun in retry, so the
     * first failure sets retry to 1. Once three reruns have failed and retry is 3, an error dialog
     * is shown instead, unless the activity is finishing.
     */
    @Override
    public void onFailure(final okhttp3.Call call, final Throwable t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!call.isCanceled()) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        // Parsing errors are not retried
                        if (!(t instanceof com.fasterxml.jackson.databind.JsonMappingException)) {
                            if (retry < 3) {
                                retry++;
                                try {
                                    Editable searchQuery = searchText.getText();
                                    // If the text has dropped below three characters in the
                                    // meantime, no call is made, though the rerun was still
                                    // counted.
                                    if (searchQuery.length() > 2) {
                                        findViewById(R.id.result_scroll).setVisibility(View.GONE);
                                        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                                        if (searchCall != null) {
                                            searchCall.cancel();
                                        }
                                        searchCall = journeyPlannerService.getAddressList(searchQuery.toString());
                                        searchCall.enqueue(AddressSelectActivity.this);
                                    }
                                } catch (Exception e) {
                                    FirebaseCrash.report(e);
                                }
                            } else {
                                try {
                                    if (!isFinishing()) {
                                        new AlertDialog.Builder(AddressSelectActivity.this).setCancelable(true).setTitle(getString(R.string.error)).setMessage(getString(R.string.something_went_wrong)).create().show();
                                    }
                                } catch (Exception e) {
                                    FirebaseCrash.report(e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrash.log("AddressSelectActivity:" + e.getLocalizedMessage());
                }

            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_address_selector, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_clear: {
                // Clearing history also rebuilds the recent list so that it reflects the emptied
                // store.
                storageService.removeRecentGeoCodings();
                showDefault();
                return true;
            }
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * A ReverseLocation is given the current location and is not added to recents, while any other
     * address is stored as recent. The address is serialized into GEO_CODING on the launching
     * intent and returned with RESULT_OK, or with RESULT_CANCELED if serialization fails; the
     * screen finishes in both cases.
     */
    @Override
    public void addressPicked(GeoCode address) {
        if(address instanceof ReverseLocation){
            ((ReverseLocation) address).setReverseLocation(myGeoCode);
        }else {
            storageService.addRecentGeoCoding(address);
        }
        Intent i = getIntent();
        try {
            i.putExtra(GEO_CODING,address.serialize());
            setResult(RESULT_OK, i);
        } catch (JsonProcessingException e) {
            setResult(RESULT_CANCELED, i);
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Copies a chosen text into the search field, which fires the text watcher and, for three or
     * more characters, starts a search. The cursor is placed at the end and the keyboard shown.
     * Empty text, or a field not yet created, is ignored.
     */
    @Override
    public void addressTextPicked(String address) {
        if (!TextUtils.isEmpty(address) && searchText != null) {
            searchText.setText(address);
            searchText.requestFocus();
            searchText.setSelection(address.length());
            showKeyboard(searchText);
        }

    }

    /**
     * Favorite changes rebuild the recent list only while it is shown, so search results stay in
     * place.
     */
    @Override
    public void favorited(GeoCode address) {
        if (showingDefault) {
            showDefault();
        }
    }

    @Override
    public void removedFavorite(GeoCode address) {
        if (showingDefault) {
            showDefault();
        }
    }

    /**
     * These AddressPickListener callbacks do nothing on this screen.
     */
    @Override
    public void setFrom(GeoCode address) {

    }

    @Override
    public void setTo(GeoCode address) {

    }

    @Override
    public void setDefaultFrom(GeoCode address) {

    }

    @Override
    public void setDefaultTo(GeoCode address) {

    }
}
