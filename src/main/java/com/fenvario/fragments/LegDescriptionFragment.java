/*
 * Shows one route leg as an icon next to a coloured label. newInstance serializes the leg to JSON
 * with TransportUtils.MAPPER into the arguments, and onViewCreated reads it back and fills the
 * views. If reading or filling fails with an IOException, the error is reported and the view is
 * hidden.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.R;
import com.fenvario.model.Leg;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;

public class LegDescriptionFragment extends Fragment {
    private static final String LEG = "LEG";

    /**
     * Serialization happens right away, so a leg that cannot be written throws to the caller
     * before any fragment is returned.
     */
    public static LegDescriptionFragment newInstance(Leg leg) throws JsonProcessingException {
        LegDescriptionFragment fragment = new LegDescriptionFragment();
        Bundle extras = new Bundle();
        String json = TransportUtils.MAPPER.writeValueAsString(leg);
        extras.putString(LEG, json);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain legIcon and legText, which onViewCreated fills in.
        return inflater.inflate(R.layout.fragment_route_leg_icon, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String json = getArguments().getString(LEG);
        Leg leg = null;
        try {
            leg = TransportUtils.MAPPER.readValue(json, Leg.class);
            int icon = TransportUtils.getIcon(leg);
            // getColor gives a colour resource id, which is resolved below with no theme.
            int textColor = TransportUtils.getColor(leg);
            String label = TransportUtils.getLabel(leg, getResources());
            ((ImageView) view.findViewById(R.id.legIcon)).setImageResource(icon);
            ((TextView) view.findViewById(R.id.legText)).setTextColor(ResourcesCompat.getColor(getResources(), textColor, null));
            ((TextView) view.findViewById(R.id.legText)).setText(label);
        } catch (IOException e) {
            FirebaseCrash.report(e);
            // GONE rather than INVISIBLE, so a leg that cannot be read takes up no space.
            view.setVisibility(View.GONE);
        }
    }
}
