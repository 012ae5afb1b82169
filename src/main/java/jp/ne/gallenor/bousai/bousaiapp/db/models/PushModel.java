/*
 * Reads and writes rows of the push table through LibDatabase with bound parameters, one static
 * method per statement. Most reads filter by push_type and by is_acquired, which is stored as the
 * text 'true' or 'false', and return the newest report_time first. insert and update stamp
 * last_update with the current epoch milliseconds, so that column records the last local write
 * rather than any entity value.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.models;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.List;

import jp.ne.gallenor.bousai.bousaiapp.db.LibDatabase;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.CountEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PushEntity;

public final class PushModel {
    /**
     * Returns only acquired rows; limit is bound as a string, so 20 is passed as "20".
     */
    @NonNull
    public static List<PushEntity> selectRecently(LibDatabase db, int limit, String push_type) {
        String sql = "SELECT * FROM push WHERE push_type = ? AND is_acquired = 'true' ORDER BY report_time DESC LIMIT ?";
        return db.query(PushEntity.class, sql, new String[]{ push_type, String.valueOf(limit) });
    }

    /**
     * Same shape as selectRecently but picks rows still marked 'false', so the two queries split
     * each push_type between them.
     */
    @NonNull
    public static List<PushEntity> selectNotAcquired(LibDatabase db, int limit, String push_type) {
        String sql = "SELECT * FROM push WHERE push_type = ? AND is_acquired = 'false' ORDER BY report_time DESC LIMIT ?";
        return db.query(PushEntity.class, sql, new String[]{ push_type, String.valueOf(limit) });
    }

    /**
     * Picks one of four queries: a non-null category adds an equality filter, and a keyword with
     * any non-blank character adds a headline substring match. For example, category null with
     * keyword "  " trims to empty, so only push_type and limit are bound. order is inserted
     * directly into the ORDER BY clause, so it must be a direction the SQL accepts, such as ASC or
     * DESC.
     */
    @NonNull
    public static List<PushEntity> selectCondition(LibDatabase db, int limit, String push_type, String category, String keyword, String order) {
        if (category != null) {
            if (keyword != null && !keyword.trim().isEmpty()) {
                String sql = "SELECT * FROM push WHERE push_type = ? AND is_acquired = 'true' "
                        + " AND category = ? AND headline LIKE ? ORDER BY report_time " + order + " LIMIT ?";
                // A keyword of "rain" is bound as "%rain%" and matches any headline containing it;
                // the untrimmed keyword is used, so surrounding spaces become part of the pattern.
                return db.query(PushEntity.class, sql, new String[]{ push_type, category, "%" + keyword + "%", String.valueOf(limit) });
            } else {
                String sql = "SELECT * FROM push WHERE push_type = ? AND is_acquired = 'true' "
                        + " AND category = ? ORDER BY report_time " + order + " LIMIT ?";
                return db.query(PushEntity.class, sql, push_type, category, String.valueOf(limit));
            }
        } else {
            if (keyword != null && !keyword.trim().isEmpty()) {
                String sql = "SELECT * FROM push WHERE push_type = ? AND is_acquired = 'true' "
                        + " AND headline LIKE ? ORDER BY report_time " + order + " LIMIT ?";
                return db.query(PushEntity.class, sql, new String[]{ push_type, "%" + keyword + "%", String.valueOf(limit) });
            } else {
                String sql = "SELECT * FROM push WHERE push_type = ? AND is_acquired = 'true' "
                        + " ORDER BY report_time " + order + " LIMIT ?";
                return db.query(PushEntity.class, sql, push_type, String.valueOf(limit));
            }
        }
    }

    /**
     * Returns the first row with the given push_id, or null when none matches.
     */
    public static PushEntity selectPushId(LibDatabase db, String push_id) {
        List<PushEntity> entities = db.query(PushEntity.class, "SELECT * FROM push WHERE push_id = ?", push_id);
        return (entities.size() != 0) ? entities.get(0)  : null;
    }

    public static void insert(LibDatabase db, PushEntity entity) {
        // The column order here must match the objects array below, position for position; message
        // is written only here, because update leaves it unchanged.
        String sql = "INSERT INTO push"
                + "(push_id, push_type, message, category, headline, detail, detail_en, url, url2, publisher,"
                + " report_time, is_acquired, last_update"
                + ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        // The last value is the current time in epoch milliseconds for last_update, not a field of
        // the entity.
        Object[] objects = {
                entity.push_id,
                entity.push_type,
                entity.message,
                entity.category,
                entity.headline,
                entity.detail,
                entity.detail_en,
                entity.url,
                entity.url2,
                entity.publisher,
                entity.report_time,
                entity.is_acquired,
                new Date().getTime()
        };
        db.execute(sql, objects);
    }

    public static void update(LibDatabase db, PushEntity entity) {
        // Rewrites every column except push_id and message for the row with the matching push_id;
        // push_id is bound last because its placeholder sits in the WHERE clause.
        String sql = "UPDATE push SET"
                + " push_type = ?, category = ?, headline = ?, detail = ?, detail_en = ?, url = ?, url2 = ?,"
                + " publisher = ?, report_time = ?, is_acquired = ?, last_update = ?"
                + " WHERE push_id = ?";

        Object[] objects = {
                entity.push_type,
                entity.category,
                entity.headline,
                entity.detail,
                entity.detail_en,
                entity.url,
                entity.url2,
                entity.publisher,
                entity.report_time,
                entity.is_acquired,
                new Date().getTime(),
                entity.push_id
        };
        db.execute(sql, objects);
    }

    public static void delete(LibDatabase db, String push_id) {
        String sql = "DELETE FROM push WHERE push_id = ?";
        db.execute(sql, push_id);
    }

    /**
     * Counts every row of the type regardless of is_acquired; COUNT(*) always yields one row, so
     * get(0) has a row to read even when the count is zero.
     */
    public static long count(LibDatabase db, String push_type) {
        String sql = "SELECT COUNT(*) AS count FROM push WHERE push_type = ?";
        List<CountEntity> entities = db.query(CountEntity.class, sql, push_type);
        return entities.get(0).count;
    }
}
