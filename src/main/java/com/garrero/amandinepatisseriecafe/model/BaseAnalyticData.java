/*
 * Immutable record of one analytics event whose only output is a slash-separated string. An absent
 * label or value prints as "null", e.g. "menu / open / null / null".
 */
package com.garrero.amandinepatisseriecafe.model;

/** One analytics event: category, action, optional label and value. */
public class BaseAnalyticData {

    private final String category;
    private final String action;
    private final String label;
    private final Long value;

    public BaseAnalyticData(String category, String action, String label, Long value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        return category + " / " + action + " / " + label + " / " + value;
    }
}
