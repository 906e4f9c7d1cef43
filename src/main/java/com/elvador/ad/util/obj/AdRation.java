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
    private Iterator rollovers;
    private String suffix;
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

    public void setActiveRation(Ration paramRation) {
        this.activeRation = paramRation;
    }

    public void setAdCount(int paramInt) {
        this.adCount = paramInt;
    }

    public void setContextReference(Context paramContext) {
        this.contextReference = paramContext;
    }

    public void setExtra(AdStyle paramAdStyle) {
        this.extra = paramAdStyle;
    }

    public void setHasAdFill(boolean paramBoolean) {
        this.hasAdFill = paramBoolean;
    }

    public void setKey(String paramString) {
        this.key = paramString;
    }

    public void setRation(List paramList) {
        this.rationList = paramList;
    }

    public void setRollovers(Iterator paramIterator) {
        this.rollovers = paramIterator;
    }

    public void setSuffix(String paramString) {
        this.suffix = paramString;
    }

    public void setTotalWeight(double paramDouble) {
        this.totalWeight = paramDouble;
    }
}
