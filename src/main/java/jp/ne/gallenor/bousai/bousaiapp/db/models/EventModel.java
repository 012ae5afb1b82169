/*
 * Stores and reads event rows in LibDatabase; counting and deleting work per event_type, while
 * selectRecently reads across all types.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.models;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.List;

import jp.ne.gallenor.bousai.bousaiapp.db.LibDatabase;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.CountEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.EventEntity;

public final class EventModel
{
    public static long count(final LibDatabase db, final String eventType)
    {
        // An event_type with no rows still gives one COUNT(*) row, so the result is 0.
        List<CountEntity> counts = db.query(CountEntity.class, "SELECT COUNT(*) AS count FROM event " +
                        "WHERE event_type = ?",
                eventType);

        return counts.get(0).count;
    }

    public static void delete(final LibDatabase db, final String eventType)
    {
        db.execute("DELETE FROM event WHERE event_type = ?", eventType);
    }

    public static void insert(final LibDatabase db, final EventEntity event)
    {
        // last_update is always the current time in milliseconds from new Date().getTime(); the
        // entity's own last_update is ignored.
        db.execute("INSERT INTO event(event_type, title, detail, latitude, longitude, network, last_update) " +
                        "VALUES(?, ?, ?, ?, ?, ?, ?)",
                event.event_type, event.title, event.detail, event.latitude, event.longitude,
                event.network, new Date().getTime());
    }

    @NonNull
    public static List<EventEntity> selectRecently(final LibDatabase db, final int count)
    {
        // Newest first by id; count is bound as a String because query takes only Strings, so 5
        // becomes the text 5.
        return db.query(EventEntity.class, "SELECT * FROM event " +
                        "ORDER BY id DESC " +
                        "LIMIT ?",
                String.valueOf(count));
    }
}
