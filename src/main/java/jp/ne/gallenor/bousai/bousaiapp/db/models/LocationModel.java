/*
 * Keeps the position samples of drills in the locations table of LibDatabase, with every lookup
 * and delete keyed by drill_id.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.models;

import androidx.annotation.NonNull;

import java.util.List;

import jp.ne.gallenor.bousai.bousaiapp.db.LibDatabase;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.CountEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.LocationEntity;

public final class LocationModel
{
    public static long count(final LibDatabase db, final long drillId)
    {
        // The drill id is converted to a String for binding; a drill with no samples gives 0.
        List<CountEntity> counts = db.query(CountEntity.class, "SELECT COUNT(*) AS count " +
                "FROM locations " +
                "WHERE drill_id = ?", String.valueOf(drillId));

        return counts.get(0).count;
    }

    public static void delete(final LibDatabase db, final long drillId)
    {
        // Removes the same rows as the second statement of DrillModel.delete and leaves the drills
        // row in place.
        db.execute("DELETE FROM locations WHERE drill_id = ?", drillId);
    }

    public static void insert(final LibDatabase db, final LocationEntity location)
    {
        // id and time are left out of the inserted columns.
        db.execute("INSERT INTO locations(drill_id, latitude, longitude, altitude, speed, accuracy, utctime) " +
                        "VALUES(?, ?, ?, ?, ?, ?, ?)",
                location.drill_id, location.latitude, location.longitude, location.altitude, location.speed,
                location.accuracy, location.utctime);
    }

    @NonNull
    public static List<LocationEntity> select(final LibDatabase db, final long drillId)
    {
        // No ORDER BY, so samples come back in whatever order SQLite produces, not necessarily by
        // utctime.
        return db.query(LocationEntity.class, "SELECT * FROM locations WHERE drill_id = ?", String.valueOf(drillId));
    }
}
