/*
 * Holds a volcano id and name together with a selection flag, all three set by the constructor.
 */
package jp.ne.gallenor.bousai.bousaiapp.models;

public class VolcanoEntity {
    public int volcanoId = 0;
    public String volcanoName = "";
    public boolean isSelected = false;

    public VolcanoEntity(int volcanoId, String volcanoName, boolean isSelected) {
        this.volcanoId = volcanoId;
        this.volcanoName = volcanoName;
        this.isSelected = isSelected;
    }
}
