/*
 * Names its DatabaseHelper after its own class, "BousaiDatabaseHelper", and passes that name with
 * the fixed number 84 to the superclass constructor.
 */
package jp.ne.gallenor.bousai.bousaiapp.db;

import android.content.Context;

import jp.ne.gallenor.bousai.lib.helpers.DatabaseHelper;

public class BousaiDatabaseHelper extends DatabaseHelper
{
    public static final String databaseName = BousaiDatabaseHelper.class.getSimpleName();

    public BousaiDatabaseHelper(Context context)
    {
        super(context, databaseName, 84);
    }
}
