package com.fenvario.event;

import com.fenvario.model.AlertList;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Event carrying a bus alert message.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AlertEvent {
    /**
     * Lombok generates accessors, equals, hashCode and toString for this field.
     */
    private AlertList message;
}
