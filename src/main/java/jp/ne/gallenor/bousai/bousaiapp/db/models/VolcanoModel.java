/*
 * Collects the ids of volcano rows marked is_selected 'true', after first checking sqlite_master.
 * A database without a volcano table therefore yields an empty set instead of running a query on a
 * missing table.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.models;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ne.gallenor.bousai.bousaiapp.db.LibDatabase;

public final class VolcanoModel {
    public static class CountEntity {
        public Integer count;
    }

    public static class VolcanoEntitiyCompat {
        public Integer volcano_id;
    }

    public static boolean hasVolcanoTable(LibDatabase db) {
        // The count alias matches the field of the nested CountEntity; a count of exactly 1 means
        // the table exists.
        String sql = "SELECT COUNT(*) AS count FROM sqlite_master WHERE TYPE='table' AND NAME='volcano'";
        List<CountEntity> entities = db.query(CountEntity.class, sql);
        return !entities.isEmpty() && (entities.get(0).count.compareTo(1) == 0);
    }

    public static long countSelected(LibDatabase db) {
        return selectCheckedId(db).size();
    }

    /**
     * The result is a HashSet, so the ORDER BY does not carry into iteration order and duplicate
     * ids collapse; countSelected returns this set's size.
     */
    public static Set<Integer> selectCheckedId(LibDatabase db) {
        Set<Integer> volcano_ids = new HashSet<>();

        if (hasVolcanoTable(db)) {
            String q = "SELECT volcano_id FROM volcano WHERE is_selected = 'true' ORDER BY volcano_id";
            List<VolcanoEntitiyCompat> volcanoEntities = db.query(VolcanoEntitiyCompat.class, q);
            for (VolcanoEntitiyCompat volcanoEntity : volcanoEntities) {
                volcano_ids.add(volcanoEntity.volcano_id);
            }
        }
        return volcano_ids;
    }
}
