/*
 * A plain data record with public fields and no checks; the strings are null until they are
 * assigned.
 */
package jp.ne.gallenor.bousai.bousaimap.views;

/**
 * One row of the near-place list (NearSelectorFragment, NearSelectorItemAdapter).
 */
public class NearItem {
    public String name;
    public String distanceText;
    public int iconId;
    public String geojson;
}
