/*
 * Holds a prefecture id with its display name, both set once by the constructor.
 */
package jp.ne.gallenor.bousai.bousaiapp.models;

public class PrefectureEntity {
    public int prefectureId = 0;
    public String prefectureName = "";

    public  PrefectureEntity(int prefectureId, String prefectureName) {
        this.prefectureId = prefectureId;
        this.prefectureName = prefectureName;
    }
}
