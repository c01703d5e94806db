/*
 * A Jackson-bound record for one service alert. It holds header and description text with their
 * translations, an effective start and end value, and the agency, route and stop it concerns, and
 * it ignores unknown JSON fields.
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
public class Alert {

    String alertHeaderText;
    List<Translation> alertHeaderTextTranslations;

    String alertDescriptionText;
    List<Translation> alertDescriptionTextTranslations;

    Long effectiveStartDate;
    Long effectiveEndDate;

    String agency;
    Route route;
    Stop stop;
}
