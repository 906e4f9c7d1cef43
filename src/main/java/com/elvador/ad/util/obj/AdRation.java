/*
 * Holds mutable state for one ad-rotation pass: the candidate ration list, an iterator over
 * rollover choices, the active ration, summed weight, ad count, fill flag, key, suffix, display
 * style and Android Context. Every setter stores the given reference as is and every getter
 * returns the stored one, with no checks or copying.
 */
package com.elvador.ad.util.obj;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class AdRation {
    private Ration activeRation;
    private int adCount;
    private Context contextReference;
    private AdStyle extra;
    private boolean hasAdFill;
    private String key;
    private List rationList;
    /**
     * getRollovers hands out this same Iterator, so advancing it through any caller moves the
     * position seen by all others.
     */
    private Iterator rollovers;
    private String suffix;
    /**
     * Starts at 0.0; hasAdFill likewise starts false and adCount 0 until their setters run.
     */
    private double totalWeight = 0.0D;

    public Ration getActiveRation() {
        return this.activeRation;
    }

    public int getAdCount() {
        return this.adCount;
    }

    public Context getContextReference() {
        return this.contextReference;
    }

    public AdStyle getExtra() {
        return this.extra;
    }

    public String getKey() {
        return this.key;
    }

    public List getRation() {
        return this.rationList;
    }

    public Iterator getRollovers() {
        return this.rollovers;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public double getTotalWeight() {
        return this.totalWeight;
    }

    public boolean isHasAdFill() {
        return this.hasAdFill;
    }

    public void setActiveRation(Ration activeRation) {
        this.activeRation = activeRation;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setContextReference(Context contextReference) {
        this.contextReference = contextReference;
    }

    public void setExtra(AdStyle extra) {
        this.extra = extra;
    }

    public void setHasAdFill(boolean hasAdFill) {
        this.hasAdFill = hasAdFill;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRation(List rationList) {
        this.rationList = rationList;
    }

    public void setRollovers(Iterator rollovers) {
        this.rollovers = rollovers;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setTotalWeight(double totalWeight) {
        this.totalWeight = totalWeight;
    }
}
