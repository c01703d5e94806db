/*
 * Draws one leg of an itinerary as a timeline row with its times, circles and lines in the leg's
 * colour, label, icon, an origin title with stop code, and an expandable list of intermediate
 * stops. newInstance stores the leg as JSON plus a flag for the last leg, and onViewCreated parses
 * both back and fills the view. A tap on the icon opens the leg's line, a tap on a stop that has a
 * code opens that stop, and a tap on the row toggles the stop list. The end block with the
 * destination name is shown only for the last leg.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvario.R;
import com.fenvario.RequestActivity;
import com.fenvario.model.Trip;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

public class RouteLegFragment extends Fragment {
    /**
     * Parsed in onViewCreated and read later by the icon click listener, so the listener relies on
     * parsing having succeeded.
     */
    private com.fenvario.model.Leg leg;

    private static final String LEG = "LEG";
    private static final String LAST = "LAST";
    /**
     * True only for the final leg; it controls the end circle block and the destination title.
     */
    private boolean end;

    public static RouteLegFragment newInstance(com.fenvario.model.Leg leg, boolean last) {
        RouteLegFragment fragment = new RouteLegFragment();
        Bundle args = new Bundle();
        // Both puts sit in one try, so if the leg cannot be written as JSON the failure is
        // reported and neither LEG nor LAST is stored; onViewCreated then finds no LEG and leaves
        // the inflated layout unfilled.
        try {
            args.putString(LEG, TransportUtils.MAPPER.writeValueAsString(leg));
            args.putBoolean(LAST, last);
        } catch (JsonProcessingException e) {
            FirebaseCrash.report(e);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_route_leg,
                container, false);
        return layout;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle.containsKey(LEG)) {
            try {
                leg = TransportUtils.MAPPER.readValue(bundle.getString(LEG), com.fenvario.model.Leg.class);
                // Default false means a missing flag draws no end block.
                end = bundle.getBoolean(LAST, false);

                ((TextView) view.findViewById(R.id.startTime)).setText(leg.getStartTimeText());
                ((TextView) view.findViewById(R.id.endTime)).setText(leg.getEndTimeText());
                ((ImageView) view.findViewById(R.id.circle)).setImageResource(TransportUtils.getCircle(leg));
                ((ImageView) view.findViewById(R.id.end_circle)).setImageResource(TransportUtils.getCircle(leg));
                view.findViewById(R.id.circle_line).setBackgroundResource(TransportUtils.getColor(leg));
                view.findViewById(R.id.line).setBackgroundResource(TransportUtils.getColor(leg));
                view.findViewById(R.id.end_line).setBackgroundResource(TransportUtils.getColor(leg));

                ((TextView) view.findViewById(R.id.legText)).setText(TransportUtils.getLabel(leg, getResources()));
                ((TextView) view.findViewById(R.id.legText)).setTextColor(ResourcesCompat.getColor(getResources(), TransportUtils.getColor(leg), null));
                ((ImageView) view.findViewById(R.id.legIcon)).setImageResource(TransportUtils.getIcon(leg));
                view.findViewById(R.id.endLayout).setVisibility(end ? View.VISIBLE : View.GONE);
                ((TextView) view.findViewById(R.id.title)).setText(
                        Optional.fromNullable(leg.getFrom().getName()).or("")
                                + Optional.fromNullable(leg.getFrom().getStop()).transform(new Function<com.fenvario.model.Stop, String>() {
                            @Override
                            public String apply(com.fenvario.model.Stop input) {
                                // Reached only when getStop() is non-null; the code check keeps a
                                // stop without a code from adding " (null)". For example, name
                                // Central with code 1234 gives "Central (1234)", a null name gives
                                // "(1234)" after the empty string, and no code gives just
                                // "Central".
                                if (input != null && input.getCode() != null) {
                                    return " (" + input.getCode() + ")";
                                }
                                return "";
                            }
                        }).or(""));
                ((TextView) view.findViewById(R.id.subText)).setText(Optional.fromNullable(leg.getIntermediateStops()).
                        transform(new Function<List<com.fenvario.model.Stop>, String>() {
                            @Override
                            public String apply(List<com.fenvario.model.Stop> input) {
                                // The sub text shows only the first intermediate stop's name; an
                                // empty list gives empty text, and a null list is turned into ""
                                // by fromNullable before apply runs.
                                return input.size() > 0 ? input.get(0).getName() : "";
                            }
                        }).or(""));
                // The destination name is needed only for the last leg, because endLayout is
                // hidden otherwise.
                if (end) {
                    ((TextView) view.findViewById(R.id.endTitle)).setText(
                            Optional.fromNullable(leg.getTo().getName()).or(""));
                }
                ((TextView) view.findViewById(R.id.legDescription)).setTextColor(ResourcesCompat.getColor(getResources(), TransportUtils.getColor(leg), null));
                ((TextView) view.findViewById(R.id.legDescription)).setText(leg.getDescriptionText(getResources()));
                // A null stop list counts as zero, which hides the expand button and skips
                // building the list below.
                final int stopCount = leg.getIntermediateStops() != null ? leg.getIntermediateStops().size() : 0;
                // Legs without a route leave the icon without a click action.
                if (leg.getRoute() != null) {
                    int directionId = 0;
                    Trip trip = leg.getTrip();
                    if (trip != null) {
                        try {
                            // The direction id arrives as text; a null or non-numeric value is
                            // logged and direction 0 is kept.
                            directionId = Integer.parseInt(trip.getDirectionId());
                        } catch (Exception e) {
                            FirebaseCrash.log("DirectionId" + e);
                        }
                    }
                    // Copied into a final local so the anonymous listener can capture it.
                    final int directionIdFinal = directionId;
                    view.findViewById(R.id.icon_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getActivity returns null once the fragment is detached, and the tap
                            // is then ignored.
                            if(getActivity() != null)
                                RequestActivity.startRequestLineActivity(getActivity(), leg.getRoute().getGtfsId(), directionIdFinal);
                        }
                    });
                }
                if (stopCount > 0) {
                    final LinearLayout stopsList = (LinearLayout) view.findViewById(R.id.stopsList);
                    for (final com.fenvario.model.Stop stop : leg.getIntermediateStops()) {
                        // Stops without a name are skipped, so the list can hold fewer rows than
                        // stopCount.
                        if (stop.getName() != null) {
                            // Inflated with attachToRoot false so the row can be fully set up
                            // before addView puts it into the list.
                            final RelativeLayout stopLayout = (RelativeLayout) getLayoutInflater(savedInstanceState)
                                    .inflate(R.layout.component_stop_desc, stopsList, false);

                            // Each row takes the leg's colour for its line and text and the leg's
                            // circle image, so all rows match the leg's own line.
                            stopLayout.findViewById(R.id.line).setBackgroundColor(ResourcesCompat.getColor(getResources(),
                                    TransportUtils.getColor(leg), null));
                            ((ImageView) stopLayout.findViewById(R.id.stopCircle)).setImageResource(TransportUtils.getCircle(leg));
                            ((TextView) stopLayout.findViewById(R.id.stopDescription)).setTextColor(ResourcesCompat.getColor(getResources(),
                                    TransportUtils.getColor(leg), null));
                            ((TextView) stopLayout.findViewById(R.id.stopDescription)).setText(stop.getName()
                                + Optional.fromNullable(stop.getCode()).transform(new Function<String, String>() {
                                    @Override
                                    public String apply(String input) {
                                        return " (" + input + ")";
                                    }
                                }).or(""));
                            // Only stops with a code become clickable, yet the tap opens the stop
                            // by its GTFS id rather than by the code.
                            if (stop.getCode() != null) {
                                stopLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(getActivity() != null)
                                            RequestActivity.startRequestStopActivity(getActivity(),stop.getGtfsId());
                                    }
                                });
                            }
                            stopsList.addView(stopLayout);
                        }
                    }

                    final ImageButton moreButton = (ImageButton) view.findViewById(R.id.moreButton);

                    // Tapping anywhere in the row toggles the list; the list's visibility from the
                    // layout decides what the first tap does, and the arrow icon flips to match
                    // each time.
                    view.findViewById(R.id.main_content).setClickable(true);
                    view.findViewById(R.id.main_content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (stopsList.getVisibility() == View.GONE) {
                                stopsList.setVisibility(View.VISIBLE);
                                moreButton.setImageResource(R.drawable.ic_expand_less_black_24dp);
                            } else {
                                stopsList.setVisibility(View.GONE);
                                moreButton.setImageResource(R.drawable.ic_expand_more_black_24dp);
                            }
                        }
                    });
                } else {
                    // With no stops there is nothing to expand, so the arrow is hidden and the row
                    // gets no toggle listener.
                    view.findViewById(R.id.moreButton).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any failure while binding is reported and binding stops, so views set before the
                // failure keep their new values and the rest stay as inflated.
                FirebaseCrash.report(e);
                return;
            }
        }
    }
}
