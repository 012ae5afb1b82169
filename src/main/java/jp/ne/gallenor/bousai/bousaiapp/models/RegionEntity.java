/*
 * Pairs a C.PrefectureRegion value with its display name, both set by the constructor.
 */
package jp.ne.gallenor.bousai.bousaiapp.models;

import jp.ne.gallenor.bousai.bousaimap.C;

public class RegionEntity {
    public C.PrefectureRegion region;
    public String regionName = "";

    public RegionEntity(C.PrefectureRegion region, String regionName) {
        this.region = region;
        this.regionName = regionName;
    }
}
