/*
 * Describes one ad source entry with network keys, a weight and a priority, and orders entries by
 * ascending priority, so a sorted list puts the lowest priority value first.
 */
package com.elvador.ad.util.obj;

import java.io.Serializable;

public class Ration implements Serializable, Comparable {
    private static final long serialVersionUID = 5184708763511357180L;
    public String logo;
    public int priority;
    public int type;
    public int type2;
    public double weight;
    public int adType;
    public String key;
    public String key2;
    public String key3;
    public String name;
    public String nid;
    public String suffixKey;
    public String typeKey;
    public String parentKey;
    public String startReportUrl;

    /**
     * Every string defaults to empty except startReportUrl, which stays null; type2 starts at 1
     * and adType at -1.
     */
    public Ration() {
        this.nid = "";
        this.type = 0;
        this.name = "";
        this.weight = 0.0;
        this.key = "";
        this.key2 = "";
        this.key3 = "";
        this.type2 = 1;
        this.priority = 0;
        this.logo = "";
        this.adType = -1;
        this.suffixKey = "";
        this.parentKey = "";
        this.typeKey = "";
    }

    /**
     * Only priority counts: priorities 2 and 2 compare equal (0) whatever their weights or keys.
     */
    public int compareTo(Ration anotherRation) {
        int otherPriority = anotherRation.priority;
        if (this.priority < otherPriority) {
            return -1;
        }
        if (this.priority > otherPriority) {
            return 1;
        }
        return 0;
    }

    /**
     * Casts to Ration, so comparing against any other type throws ClassCastException.
     */
    @Override
    public final int compareTo(Object anotherRation) {
        return compareTo((Ration) anotherRation);
    }
}
