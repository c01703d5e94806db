/*
 * Lets the user search routes by text, and shows either the matches or a favorites child fragment.
 * A search cancels any pending ServiceCall and enqueues a new one with this fragment as callback.
 * The callback posts a LineEvent on the EventBus. onLineResult, registered only between onResume
 * and onPause, receives the event on the main thread and rebuilds the result list from
 * LineFragment children. Clearing the text returns to the favorites view. As a ScreenAction,
 * onScreen adds or refreshes the favorites child and performAction runs a search from the host.
 */
package com.fenvario.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManagerIndices;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.event.LineEvent;
import com.fenvario.model.Result;
import com.fenvario.model.Route;
import com.fenvario.model.Routes;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.ServiceCall;
import com.fenvario.services.ServiceCallback;
import com.fenvario.utils.ScreenAction;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LineSearchFragment extends Fragment implements ServiceCallback<Result<Routes>>, ScreenAction {

    /**
     * Tag of the favorites child; removeFragments keeps the fragment carrying it.
     */
    private static final String FAVORITE_LINES_TAG = "FAVORITE_LINES_TAG";

    @Inject
    DigitransitService journeyPlannerService;

    @Inject
    EventBus bus;

    /**
     * Latest search, the only one that can still publish, since each older one is cancelled before
     * it is replaced.
     */
    private ServiceCall<Result<Routes>> call;

    /**
     * Kept as a field because performAction reads it outside onViewCreated.
     */
    private EditText searchText;

    public static LineSearchFragment newInstance() {

        LineSearchFragment fragment = new LineSearchFragment();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_line_search, container, false);

        // A call from an earlier view is cancelled, so its result cannot replace a newer search.
        if (call != null) {
            call.cancel();
        }

        ((BussitApplication) getActivity().getApplication()).getJourneyPlannerComponent().inject(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        //init search layout
        ImageView icon = view.findViewById(R.id.search).findViewById(R.id.icon);
        // The search bar is an included layout, so its icon, clear button and text field are
        // looked up inside R.id.search.
        icon.setImageResource(R.drawable.ic_search_grey_24dp);

        final ImageButton button = view.findViewById(R.id.search).findViewById(R.id.button);
        button.setImageResource(R.drawable.ic_close_grey_24dp);

        searchText = view.findViewById(R.id.search).findViewById(R.id.text);
        searchText.setHint(getText(R.string.search));
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // Typing only toggles the clear button; a search starts from the editor action or
        // performAction.
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Emptying the text, including through the close button, cancels a pending search
                // and switches back to the favorites view.
                if (searchText.getText().length() > 0) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.INVISIBLE);
                    if (call != null) {
                        call.cancel();
                    }
                    showFavoriteLines();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }

        });

        // Any editor action, not only IME_ACTION_SEARCH, hides the keyboard and searches;
        // returning true consumes the event.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard(v);
                searchLine(v.getText().toString());
                return true;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which cancels the call and shows
                // favorites.
                searchText.setText("");
            }
        });

        // Starts in the favorites view; the favorites child itself is added by onScreen.
        showFavoriteLines();
    }

    private void showFavoriteLines() {

        View view = getView();
        // Skips the work when no view exists yet or any longer.
        if (view == null) return;

        view.findViewById(R.id.favorites_container).setVisibility(View.VISIBLE);

        //Reset
        view.findViewById(R.id.noResult).setVisibility(View.GONE);
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        view.findViewById(R.id.result_container).setVisibility(View.GONE);

    }


    @Override
    public void onScreen() {

        // The first call adds FavoriteLinesFragment with an asynchronous commit; later calls find
        // it by tag and forward onScreen, which requires it to implement ScreenAction.
        FragmentManager childFragmentManager = getChildFragmentManager();
        ScreenAction screenAction = (ScreenAction) childFragmentManager.findFragmentByTag(FAVORITE_LINES_TAG);
        if (screenAction != null) {
            screenAction.onScreen();
        } else {
            //Inflate the layout
            FragmentTransaction trans = childFragmentManager.beginTransaction();
            trans.replace(R.id.favorites_container, FavoriteLinesFragment.newInstance(), FAVORITE_LINES_TAG);
            trans.commit();
        }
    }

    @Override
    public void performAction() {
        hideKeyboard(searchText);
        // Searches with the current text as is, including an empty string.
        searchLine(searchText.getText().toString());
    }

    private void searchLine(String pattern) {

        View view = getView();
        if (view == null) return;

        //Reset
        view.findViewById(R.id.favorites_container).setVisibility(View.GONE);
        view.findViewById(R.id.result_container).setVisibility(View.GONE);
        view.findViewById(R.id.noResult).setVisibility(View.GONE);
        // The progress bar stays visible until onLineResult hides it.
        view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        if (call != null) {
            //Stop the pending call
            call.cancel();
        }

        // Each search gets a new call, and enqueue registers this fragment for onResponse or
        // onFailure.
        call = journeyPlannerService.getLines(pattern);

        call.enqueue(this);

    }

    public void hideKeyboard(View v) {
        // Needs an attached context, since getContext() supplies the service.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /* Search Callback */

    @Override
    public void onResponse(okhttp3.Call call, Result<Routes> data) {

        //Publish results
        if (!call.isCanceled()) {
            // A cancelled call publishes nothing, so a cleared or superseded search cannot
            // overwrite the view; here call is the okhttp3 parameter, not the field.
            bus.post(new LineEvent(data.getData().getRoutes()));
        }

    }

    @Override
    public void onFailure(okhttp3.Call call, Throwable e) {

        //Publish error
        if (!call.isCanceled()) {
            // An event without routes is posted; onLineResult shows the no-result view when its
            // routes are null or empty.
            bus.post(new LineEvent());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While unregistered, events posted by finished calls are not delivered to this fragment.
        bus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
    }

    /**
     * MAIN thread mode runs this view work on the main thread even when the event was posted from
     * the network callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLineResult(LineEvent lineEvent) {

        View view = getView();
        if (view == null) return;

        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        List<Route> lines = lineEvent.getRoutes();

        if (lines == null || lines.isEmpty()) {
            // Earlier results are not removed here, but they stay hidden because searchLine
            // already hid result_container.
            view.findViewById(R.id.noResult).setVisibility(View.VISIBLE);

        } else {
            // Previous result fragments are removed first, so rows from older searches do not pile
            // up.
            removeFragments();

            view.findViewById(R.id.result_container).setVisibility(View.VISIBLE);

            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < lines.size(); i++) {

                Route line = lines.get(i);
                // Routes without patterns are skipped because LineFragment reads a pattern for its
                // title. The last-index check uses the full list: with 3 routes, only index 2
                // hides its divider.
                if (line.getPatterns() != null) {
                    try {
                        trans.add(R.id.container, LineFragment.newInstance(line,
                                LineFragment.LineDisplayType.SEARCH, i == lines.size() - 1));
                    } catch (Exception ex) {
                        // newInstance can throw on serialization; the failure is reported and the
                        // other routes are still added.
                        FirebaseCrash.report(ex);
                    }
                }
            }

            // commitNow applies the adds at once, rather than on a later pass.
            trans.commitNow();
        }

    }

    private void removeFragments() {

        // The list is null-checked and null entries are skipped before removal.
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && !FAVORITE_LINES_TAG.equals(fragment.getTag())) {
                    transaction.remove(fragment);
                }
            }
        }
        // Removals are applied immediately, so they complete before onLineResult adds the new
        // rows.
        transaction.commitNow();

        FragmentManagerIndices.reorderIndices(getChildFragmentManager());
    }

    @Override
    public int getActionIcon() {
        // Icon the host shows for triggering performAction.
        return R.drawable.ic_search_white_36dp;
    }

}
