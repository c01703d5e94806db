/*
 * Displays one service alert: the route's icon and short name in the route's colour, its validity
 * period and its description text. newInstance writes the Alert as JSON into the arguments
 * together with a divider flag, and onViewCreated parses it back and fills the layout. If the
 * argument is missing or parsing fails, the main content is hidden, and a parse failure is also
 * reported.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.R;
import com.fenvario.model.Alert;
import com.fenvario.model.Route;
import com.fenvario.model.Translation;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class AlertFragment extends Fragment {
    public static final String ENTITY = "ENTITY";
    private static final String HIDE_DIVIDER = "HIDE_DIVIDER";

    /**
     * Storing the alert as a JSON string in the arguments lets the framework recreate the fragment
     * with the same data; throws if the alert cannot be serialized.
     */
    public static AlertFragment newInstance(final Alert alert, final boolean hideDivider) throws JsonProcessingException {
        final AlertFragment fragment = new AlertFragment();
        final Bundle args = new Bundle();
        args.putString(ENTITY, TransportUtils.MAPPER.writeValueAsString(alert));
        args.putBoolean(HIDE_DIVIDER, hideDivider);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert, container, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        if (arguments.containsKey(ENTITY)) {
            final boolean hideDivider = arguments.getBoolean(HIDE_DIVIDER, false);

            try {
                final Alert alert = TransportUtils.MAPPER.readValue(arguments.getString(ENTITY), Alert.class);
                final LinearLayout transport = view.findViewById(R.id.transportsContainer);
                // The container is cleared first so it holds only this alert's single route view.
                transport.removeAllViews();
                final Route route = alert.getRoute();
                final View legView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_route_leg_icon, null);
                final ImageView legIcon = legView.findViewById(R.id.legIcon);
                legIcon.setImageResource(TransportUtils.getIcon(route));
                final TextView legText = legView.findViewById(R.id.legText);
                legText.setText(route.getShortName());
                // TransportUtils.getColor gives a colour resource id, resolved here to an actual
                // colour value.
                final int color = ResourcesCompat.getColor(getResources(), TransportUtils.getColor(route), null);
                legText.setTextColor(color);
                transport.addView(legView);


                // time and date
                final Calendar validFrom = Calendar.getInstance();
                // The effective dates are in seconds and are multiplied by 1000 to get
                // milliseconds; the long literal keeps the product in long arithmetic.
                validFrom.setTimeInMillis(alert.getEffectiveStartDate() * 1000L);
                final Calendar validTo = Calendar.getInstance();
                validTo.setTimeInMillis(alert.getEffectiveEndDate() * 1000L);
                final String startDay = JourneyTimePickerFragment.getDateText(validFrom, getContext());
                final String endDay = JourneyTimePickerFragment.getDateText(validTo, getContext());
                // The end day is repeated only when it differs: the same day gives "start-day
                // start-time - end-time", and different days give "start-day start-time - end-day
                // end-time".
                final String dayText = startDay.equals(endDay) ? "" : endDay + " ";
                final String validTime = startDay + " " + TransportUtils.formatHour(validFrom) + " - " + dayText + TransportUtils.formatHour(validTo);
                ((TextView) view.findViewById(R.id.timeRange)).setText(validTime);

                // message: first translation, replaced by one in the device language
                String localizedText = "";
                final String currentLocale = Locale.getDefault().getLanguage();
                for (final Translation alertDescriptionTextTranslation : alert.getAlertDescriptionTextTranslations()) {
                    final String lang = alertDescriptionTextTranslation.getLanguage();

                    // For a device language "fi" and translations en, fi, sv: en fills the empty
                    // text, fi replaces it by matching, and sv is skipped. new Locale normalizes
                    // the tag's case before comparing.
                    if (TextUtils.isEmpty(localizedText) || (lang != null && TextUtils.equals(currentLocale, new Locale(lang).getLanguage()))) {
                        // Null text becomes empty, so the next translation may still fill it.
                        localizedText = com.google.common.base.Optional.fromNullable(alertDescriptionTextTranslation.getText()).or("");
                    }
                }
                ((TextView) view.findViewById(R.id.warningMessage)).setText(localizedText);

                // AlertsFragment passes true for the last alert in its list.
                if (hideDivider) {
                    view.findViewById(R.id.divider).setVisibility(View.GONE);
                }
                // Returning here skips the hiding below, which runs only when the argument is
                // missing or parsing failed.
                return;
            } catch (IOException e) {
                FirebaseCrash.report(e);
            }
        }
        view.findViewById(R.id.main_content).setVisibility(View.GONE);
    }
}
