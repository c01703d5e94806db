/*
 * Wraps a single Route in a plain holder with no Jackson settings.
 */
package com.fenvario.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RouteData {
    Route route;
}
