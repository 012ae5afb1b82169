/*
 * Manages drill records and their location rows in LibDatabase. Each method issues one or two SQL
 * statements, and no method opens a transaction itself.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.models;

import androidx.annotation.NonNull;

import java.util.List;

import jp.ne.gallenor.bousai.bousaiapp.db.LibDatabase;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.CountEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.DrillEntity;

public final class DrillModel
{
    /**
     * drill と locations を削除
     */
    public static void delete(final LibDatabase db, final long drillId)
    {
        // The two deletes run as separate statements; to make them succeed or fail together, wrap
        // the call in beginTransaction, setTransactionSuccessful and endTransaction.
        db.execute("DELETE FROM drills WHERE id = ?", drillId);
        db.execute("DELETE FROM locations WHERE drill_id = ?", drillId);
    }

    @NonNull
    public static List<DrillEntity> select(final LibDatabase db)
    {
        return db.query(DrillEntity.class, "SELECT * FROM drills ORDER BY id DESC");
    }

    public static DrillEntity selectId(final LibDatabase db, final String drillId)
    {
        // The id arrives as a String and is bound unchanged; any count other than one row yields
        // null.
        List<DrillEntity> entities = db.query(DrillEntity.class, "SELECT * FROM drills WHERE id = ?", drillId);

        if (entities.size() == 1)
            return entities.get(0);
        else
            return null;
    }

    public static DrillEntity selectLast(final LibDatabase db)
    {
        // Takes the row with the highest id. Unlike selectId, it throws IllegalStateException on
        // an empty table instead of returning null.
        List<DrillEntity> drills = db.query(DrillEntity.class, "SELECT * FROM drills ORDER BY id DESC LIMIT 1");

        if (drills.size() == 1)
            return drills.get(0);
        else
            throw new IllegalStateException("drills テーブルに直前に INSERT したはずのレコードが存在しない");
    }

    public static void insert(final LibDatabase db, final DrillEntity drill)
    {
        // id and time are not written by this insert.
        db.execute("INSERT INTO drills(name, datatype, distance, totaltime) " +
                        "VALUES(?, ?, ?, ?)",
                drill.name, drill.datatype, drill.distance, drill.totaltime);
    }

    public static long count(final LibDatabase db)
    {
        // COUNT(*) always yields one row, even for an empty table, so get(0) exists and holds 0 in
        // that case.
        List<CountEntity> counts = db.query(CountEntity.class, "SELECT COUNT(*) AS count FROM drills");

        return counts.get(0).count;
    }
}
