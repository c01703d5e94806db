/*
 * Shows the ordered stops of one route as a vertical list of rows, each of which opens the stop
 * request screen when tapped. newInstance stores the route as JSON in the fragment arguments, and
 * onViewCreated parses it back and inflates one row per stop into the stop container. The first
 * row gets extra space above it and the last row extra space below it. When the argument is absent
 * or building the list throws, the main content is hidden instead.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.R;
import com.fenvario.RequestActivity;
import com.fenvario.model.Route;
import com.fenvario.model.Stop;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

import static com.fenvario.utils.TransportUtils.MAPPER;
import static com.fenvario.utils.TransportUtils.getCircle;
import static com.fenvario.utils.TransportUtils.getColor;

public class LineContentFragment extends Fragment {

    private static final String LINE = "LINE";

    private Route line;

    public static LineContentFragment newInstance(Route line) {

        LineContentFragment fragment = new LineContentFragment();

        Bundle arguments = new Bundle();
        try {
            // If serialization fails, the LINE key is never put, so onViewCreated finds no entry
            // and hides the content.
            arguments.putString(LINE, MAPPER.writeValueAsString(line));
        } catch (JsonProcessingException jsonEx) {
            FirebaseCrash.report(jsonEx);
        }

        fragment.setArguments(arguments);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_line_content, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        if (arguments.containsKey(LINE)) {
            try {

                // The route is rebuilt from the argument string each time the view is created, so
                // the field matches what newInstance stored.
                line = MAPPER.readValue(arguments.getString(LINE), Route.class);

                final List<Stop> stops = line.getStops();

                LinearLayout stopContainer = view.findViewById(R.id.stop_container);

                for (int i = 0; i < stops.size(); i++) {

                    final Stop stop = stops.get(i);

                    // Rows are inflated with a null parent, so the row layout's root params are
                    // not applied; addView later gives each row the container's default params.
                    View rowView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_line_stop, null);
                    rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click can arrive after the fragment is detached, when
                            // getActivity() returns null; the tap is then ignored.
                            if(getActivity() != null) {
                                RequestActivity.startRequestStopActivity(getActivity(), stop.getGtfsId());
                            }
                        }
                    });

                    ImageView circle = rowView.findViewById(R.id.circle);
                    circle.setImageResource(getCircle(line));

                    View circleLine = rowView.findViewById(R.id.circle_line);
                    // getColor(line) yields a color resource id, which is resolved here with no
                    // theme.
                    circleLine.setBackgroundColor(
                            ResourcesCompat.getColor(getResources(), getColor(line), null));

                    TextView stopTitle = rowView.findViewById(R.id.title);
                    stopTitle.setText(stop.getName());

                    TextView stopCode = rowView.findViewById(R.id.subText);
                    stopCode.setText(stop.getCode());

                    // With a single stop, i is both 0 and size-1, so that row shows both spaces;
                    // with three stops, row 0 gets the top space and row 2 the bottom space.
                    if (i == 0) {
                        View topSpace = rowView.findViewById(R.id.topSpace);
                        topSpace.setVisibility(View.VISIBLE);
                    }

                    if (i == stops.size() - 1) {
                        View bottomSpace = rowView.findViewById(R.id.bottomSpace);
                        bottomSpace.setVisibility(View.VISIBLE);
                    }

                    stopContainer.addView(rowView);

                }


                // Returning here skips the hiding below; it is reached only after every row was
                // added.
                return;
            } catch (Exception ex) {
                // Any exception, such as a parse error or a null stop list, is logged and control
                // falls through to hide the content.
                Log.e("FAIL", "FAIL", ex);
            }
        }

        View mainContainer = view.findViewById(R.id.main_content);
        mainContainer.setVisibility(View.GONE);


    }

}
