/*
 * Works like Database, a reflective row mapper plus transaction wrapper, but keeps its own static
 * handle, singleton and caches. The two classes can therefore sit on different SQLite databases at
 * once. query runs the SQL, readEntity copies each row into a new object, and getFields and
 * getColumnNames supply the cached reflection data. All state is static and shared by every
 * caller.
 */
package jp.ne.gallenor.bousai.bousaiapp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ne.gallenor.bousai.lib.exceptions.ApplicationException;

public class LibDatabase
{
    /**
     * Non-null from open until close; while it is set, open hands out this object and builds no
     * new one.
     */
    public static LibDatabase instance;
    public static SQLiteDatabase sqliteDatabase;
    public static Map<Class<?>, Field[]> fieldCache;
    public static Map<Class<?>, String[]> columnCache;

    /**
     * Overwrites the shared handle and empties both caches, which affects every holder of a
     * LibDatabase reference.
     */
    public LibDatabase(final SQLiteDatabase db)
    {
        sqliteDatabase = db;
        fieldCache = new HashMap<>();
        columnCache = new HashMap<>();
    }

    /**
     * When an instance already exists, the db passed here is not used.
     */
    public static LibDatabase open(final SQLiteDatabase db)
    {
        if (instance == null)
            instance = new LibDatabase(db);

        return instance;
    }

    /**
     * Call endTransaction afterwards in every case; the work is committed only if
     * setTransactionSuccessful ran in between.
     */
    public void beginTransaction()
    {
        sqliteDatabase.beginTransaction();
    }

    public void close()
    {
        sqliteDatabase.close();
        // The next open after this builds a new instance and only then replaces the closed handle.
        instance = null;
    }

    public void endTransaction()
    {
        sqliteDatabase.endTransaction();
    }

    /**
     * SQLite 命令を SQLite プリペアドステートメントとして実行します。
     *
     * @param query プリペアドステートメント形式の SQLite 命令文字列
     * @param bindArgs プレースホルダにバインドする値
     * @throws android.database.sqlite.SQLiteException すべてのエラー
     */
    public void execute(final String query, final Object... bindArgs)
    {
        sqliteDatabase.execSQL(query, bindArgs);
    }

    /**
     * 指定された SQLite ステートメントを実行し、各行を T のインスタンスに詰めたリストを返します。
     *
     * 戻り値は常に null とはなりません。
     *
     * @param <T> 抽出するクラス。
     * @param mappingClass 返される T のフィールドは、T のフィールド名と同じカラム名でセットされます。
     * @param sql sql
     * @param bindArgs プレースホルダにバインドする値
     * @return 抽出結果のリスト
     */
    @NonNull
    public <T> List<T> query(final Class<T> mappingClass, final String sql, final String... bindArgs)
    {
        // Kept outside try so finally closes it even when readEntity throws.
        Cursor cursor = null;

        try
        {
            cursor = sqliteDatabase.rawQuery(sql, bindArgs);
            // Because the loop below reads first and advances second, getCount rows are read
            // exactly once; an empty result gives an empty list.
            cursor.moveToFirst();
            final int count = cursor.getCount();
            final Field[] fields = getFields(mappingClass);
            final String[] columnNames = getColumnNames(mappingClass, cursor);
            final List<T> result = new ArrayList<>(count);

            for (int i = 0; i < count; i++)
            {
                result.add(this.readEntity(mappingClass, fields, columnNames, cursor));
                cursor.moveToNext();
            }

            return result;
        }
        catch (InstantiationException e)
        {
            // Wraps reflective failures from readEntity; SQLiteException from rawQuery is not
            // caught and propagates to the caller.
            throw new ApplicationException(ApplicationException.PROGRAM_IMPLEMENTS_ERRORS,
                    "InstantiationException from Database.query", e);
        }
        catch (IllegalAccessException e)
        {
            throw new ApplicationException(ApplicationException.PROGRAM_IMPLEMENTS_ERRORS,
                    "IllegalAccessException from Database.query", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * トランザクション成功時に呼びだしてください。
     */
    public void setTransactionSuccessful()
    {
        sqliteDatabase.setTransactionSuccessful();
    }

    /**
     * The entity needs a constructor that Class.newInstance can call without arguments; the entity
     * classes here get one by default. Fields are filled from the current cursor row only.
     */
    public final <T> T readEntity(final Class<T> mappingClass, final Field[] fields, final String[] columnNames, final Cursor cursor)
            throws IllegalAccessException, InstantiationException
    {
        final T instance = mappingClass.newInstance();
        final List<String> columnList = Arrays.asList(columnNames);

        // Each field is set from the cursor column that has the same name as the field.
        for (final Field field : fields)
        {
            // -1 when the result has no column of this name; it reaches the getter unchanged.
            final int columnIndex = columnList.indexOf(field.getName());

            // Only String, Integer, Long, Double and byte[] are handled, matched by simple name,
            // so a primitive field such as long falls through to the exception, as does any static
            // field of another type.
            String type = field.getType().getSimpleName();

            if (type.equals("String"))
                field.set(instance, cursor.getString(columnIndex));
            else if (type.equals("Integer"))
                field.set(instance, cursor.getInt(columnIndex));
            else if (type.equals("Long"))
                field.set(instance, cursor.getLong(columnIndex));
            else if (type.equals("Double"))
                field.set(instance, cursor.getDouble(columnIndex));
            else if (type.equals("byte[]"))
                field.set(instance, cursor.getBlob(columnIndex));
            else
                throw new ApplicationException(ApplicationException.PROGRAM_IMPLEMENTS_ERRORS, "db column reflection failed.");
        }

        return instance;
    }

    /**
     * Caches the declared fields of the class itself, inherited ones excluded, and makes
     * non-public ones writable for readEntity.
     */
    public final <T> Field[] getFields(final Class<T> mappingClass)
    {
        Field[] fields = fieldCache.get(mappingClass);

        if (fields == null)
        {
            fields = mappingClass.getDeclaredFields();

            for (final Field field : fields)
                if (!Modifier.isPublic(field.getModifiers()))
                    field.setAccessible(true);

            fieldCache.put(mappingClass, fields);
        }

        return fields;
    }

    /**
     * The cached array is kept only while the cursor's names are equal to it element by element,
     * in the same order.
     */
    public final <T> String[] getColumnNames(final Class<T> mappingClass, final Cursor cursor)
    {
        String[] cache = columnCache.get(mappingClass);

        // Another query of the same class may select other columns or order them otherwise.
        if (cache == null || !Arrays.equals(cache, cursor.getColumnNames()))
        {
            cache = cursor.getColumnNames();
            columnCache.put(mappingClass, cache);
        }

        return cache;
    }
}
