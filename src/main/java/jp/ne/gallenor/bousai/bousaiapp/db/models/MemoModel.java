/*
 * Stores memo rows, each with picture and coordinates, in the memos table reached through
 * Database. Numeric ids are bound as Strings for queries and as longs for execute.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.models;

import java.util.List;

import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.CountEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.MemoEntity;

public final class MemoModel
{
    public static long count(final Database db)
    {
        List<CountEntity> counts = db.query(CountEntity.class, "SELECT COUNT(*) AS count FROM memos");

        // COUNT(*) yields one row even when there are no memos, giving 0.
        return counts.get(0).count;
    }

    public static void delete(final Database db, final long id)
    {
        db.execute("DELETE FROM memos WHERE id = ?", id);
    }

    public static void insert(final Database db, final MemoEntity memo)
    {
        // time is not written; only memo, picture and the two coordinates are.
        db.execute("INSERT INTO memos(memo, picture, latitude, longitude) " +
                        "VALUES(?, ?, ?, ?)",
                memo.memo, memo.picture, memo.latitude, memo.longitude);
    }

    public static long lastInsertId(final Database db)
    {
        // The highest id in the table, or 0 when the table has no rows.
        List<MemoEntity> memos = db.query(MemoEntity.class, "SELECT * FROM memos ORDER BY id DESC LIMIT 1");

        return memos.size() > 0 ? memos.get(0).id : 0;
    }

    public static List<MemoEntity> select(final Database db)
    {
        // No ORDER BY; row order is left to SQLite.
        return db.query(MemoEntity.class, "SELECT * FROM memos");
    }

    public static MemoEntity selectById(final Database db, final long memoId)
    {
        // The id is bound as a String; when no memo has this id, the method returns null.
        List<MemoEntity> memos = db.query(MemoEntity.class, "SELECT * FROM memos WHERE id = ?",
                String.valueOf(memoId));

        return memos.size() > 0 ? memos.get(0) : null;
    }
}
