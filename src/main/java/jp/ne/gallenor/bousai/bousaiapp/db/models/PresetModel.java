/*
 * Stores named map positions in the presets table through Database, with count, insert, delete and
 * lookups that mirror MemoModel.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.models;

import java.util.List;

import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.CountEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PresetEntity;

public final class PresetModel
{
    public static long count(final Database db)
    {
        // A single COUNT(*) row is always returned, so an empty table gives 0.
        List<CountEntity> counts = db.query(CountEntity.class, "SELECT COUNT(*) AS count FROM presets");

        return counts.get(0).count;
    }

    public static void delete(final Database db, final long id)
    {
        db.execute("DELETE FROM presets WHERE id = ?", id);
    }

    public static void insert(final Database db, final PresetEntity preset)
    {
        // Only name, lat and lng are written; id and time are not set here.
        db.execute("INSERT INTO presets(name, lat, lng) " +
                        "VALUES(?, ?, ?)",
                preset.name, preset.lat, preset.lng);
    }

    public static long lastInsertId(final Database db)
    {
        // Reads the preset with the largest id; an empty table yields 0 instead of an id.
        List<PresetEntity> presets = db.query(PresetEntity.class, "SELECT * FROM presets ORDER BY id DESC LIMIT 1");
        return presets.size() > 0 ? presets.get(0).id : 0;
    }

    public static List<PresetEntity> select(final Database db)
    {
        // Returns every preset, unordered, as an empty list when there are none.
        return db.query(PresetEntity.class, "SELECT * FROM presets");
    }

    public static PresetEntity selectById(final Database db, final long presetId)
    {
        // Binds the id as a String; yields the first match or null when none exists.
        List<PresetEntity> presets = db.query(PresetEntity.class, "SELECT * FROM presets WHERE id = ?", String.valueOf(presetId));

        return presets.size() > 0 ? presets.get(0) : null;
    }
}
