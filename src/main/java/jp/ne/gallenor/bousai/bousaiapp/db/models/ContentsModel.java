/*
 * Reads and writes the contents table through Database. Both selects bind the current language
 * code from LocaleUtils together with an id. The id is turned into a String because query binds
 * only Strings, so 12 is bound as the text 12.
 */
package jp.ne.gallenor.bousai.bousaiapp.db.models;

import androidx.annotation.NonNull;

import java.util.List;

import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.ContentsEntity;
import jp.ne.gallenor.bousai.lib.utils.LocaleUtils;

public final class ContentsModel
{
    @NonNull
    public static List<ContentsEntity> selectChildren(final Database db, final int parentId)
    {
        // No ORDER BY, so children come back in whatever order SQLite returns them.
        return db.query(ContentsEntity.class, "SELECT * " +
                "FROM contents " +
                "WHERE language = ? and parent_id = ?",
                LocaleUtils.getCurrentLanguageCode(),
                Integer.toString(parentId));
    }

    public static ContentsEntity selectContentsId(final Database db, final int contentsId)
    {
        List<ContentsEntity> entities = db.query(ContentsEntity.class, "SELECT * " +
                "FROM contents " +
                "WHERE language = ? and contents_id = ?",
                LocaleUtils.getCurrentLanguageCode(),
                Integer.toString(contentsId));
        // Returns null both when no row matches and when several do; only exactly one row counts
        // as a hit.
        if (entities.size() == 1)
            return entities.get(0);
        else
            return null;
    }

    public static void insert(final Database db, final ContentsEntity contents)
    {
        // The language, image and time columns are not among those written here.
        db.execute("INSERT INTO contents(contents_id, parent_id, title, contents_type, path, version) " +
                        "VALUES(?, ?, ?, ?, ?, ?)",
                contents.contents_id, contents.parent_id, contents.title, contents.contents_type,
                contents.path, contents.version);
    }
}
