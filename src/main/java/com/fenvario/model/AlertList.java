/*
 * Wraps the alerts list of a JSON response and skips any unknown fields.
 */
package com.fenvario.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertList {
    List<Alert> alerts;

    /**
     * Replaces Lombok's toString with one labelled Alerts.
     */
    @Override
    public String toString() {
        return "Alerts(alerts=" + getAlerts() + ")";
    }
}
