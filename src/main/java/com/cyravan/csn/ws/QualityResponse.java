/*
 * Holds the qualities found for one download link together with the canLogin flag. It offers
 * lookups by quality name, or by position once sortQuality has run.
 */
package com.cyravan.csn.ws;

import com.cyravan.csn.parcelable.QualityParcelable;

import java.util.ArrayList;
import java.util.Collections;

public class QualityResponse {
    private boolean canLogin;
    /**
     * Starts as an empty list; setQualities replaces it with the caller's list object, and add,
     * sortQuality and the getters then work on that same list.
     */
    private ArrayList<QualityParcelable> qualities = new ArrayList<QualityParcelable>();

    public boolean isCanLogin() {
        return canLogin;
    }

    public void setCanLogin(boolean canLogin) {
        this.canLogin = canLogin;
    }

    public ArrayList<QualityParcelable> getQualities() {
        return qualities;
    }

    public void setQualities(ArrayList<QualityParcelable> qualities) {
        this.qualities = qualities;
    }

    public void add(QualityParcelable parcel) {
        qualities.add(parcel);
    }

    public void sortQuality() {
        // Sorts in place by QualityParcelable's natural ordering.
        Collections.sort(qualities);
    }

    public QualityParcelable getBestQuality() {
        // Returns the last element, which is the greatest only after sortQuality; an empty list
        // makes get(-1) throw IndexOutOfBoundsException.
        return qualities.get(qualities.size() - 1);
    }

    /**
     * Compares quality with getQuality, ignoring case. With no match, the last quality in the
     * list is returned. Only an empty list gives null, after the failed get(-1) is caught and
     * logged.
     */
    public QualityParcelable getQualityParcelable(String quality) {
        QualityParcelable qualityParcelable = null;
        int i;
        for (i = 0; i < qualities.size(); i++) {
            qualityParcelable = qualities.get(i);
            if (quality.equalsIgnoreCase(qualityParcelable.getQuality())) {
                break;
            }
        }
        if (qualityParcelable == null) {
            try {
                qualityParcelable = qualities.get(i - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return qualityParcelable;
    }
}
