/*
 * Pairs a C.VolcanoRegion value with its display name, both set by the constructor.
 */
package jp.ne.gallenor.bousai.bousaiapp.models;

import jp.ne.gallenor.bousai.bousaimap.C;

public class VolcanoRegionEntity {
    public C.VolcanoRegion region;
    public String regionName = "";

    public VolcanoRegionEntity(C.VolcanoRegion region, String regionName) {
        this.region = region;
        this.regionName = regionName;
    }
}
