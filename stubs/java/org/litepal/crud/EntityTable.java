// Stand-in for LitePal's storage layer (LitePal is not served by the registries): the SQLite side
// of LitePal and LitePalSupport for the members this app calls, written for this project.
package org.litepal.crud;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The table of one entity class, in the database "litepal.db" of the app's databases folder.
 * <p>
 * The table is named after the class's simple name and is created
 * on first use. It has the row id "id" and one column per non-static, non-transient field of a
 * plain type (String, int, long, double, float, boolean, their boxed forms, and byte[]), named
 * after the field, including public fields and fields of entity superclasses. Other fields, and a
 * field named "id", are not stored.
 * <p>
 * Every database access holds {@link #LOCK}, because the app reads and writes from worker threads
 * as well as from the main thread.
 */
public final class EntityTable {

    private static final String DATABASE_NAME = "litepal.db";

    static final Object LOCK = new Object();

    private static Context appContext;
    private static SQLiteDatabase database;
    private static final Map<Class<?>, EntityTable> TABLES = new HashMap<>();

    private final Class<?> entityClass;
    private final String quotedName;
    private final List<Field> fields;

    private EntityTable(Class<?> entityClass) {
        this.entityClass = entityClass;
        this.quotedName = quote(entityClass.getSimpleName());
        this.fields = storedFields(entityClass);
    }

    /**
     * Points the store at the given context's databases folder. A second call (a new Application,
     * as in every Robolectric test) drops the previous database, which is opened again on first use.
     */
    public static void open(Context context) {
        synchronized (LOCK) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            database = null;
            TABLES.clear();
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Every stored object of the class, in id order, each with its id set. The list is a new,
     * mutable ArrayList.
     */
    public static <T> List<T> findAll(Class<T> entityClass) {
        synchronized (LOCK) {
            EntityTable table = of(entityClass);
            List<T> result = new ArrayList<>();
            try (Cursor cursor = database.rawQuery("SELECT * FROM " + table.quotedName + " ORDER BY id", null)) {
                int idIndex = cursor.getColumnIndexOrThrow("id");
                int[] indexes = new int[table.fields.size()];
                for (int i = 0; i < indexes.length; i++) {
                    indexes[i] = cursor.getColumnIndexOrThrow(table.fields.get(i).getName());
                }
                while (cursor.moveToNext()) {
                    T entity = table.newInstance(entityClass);
                    ((LitePalSupport) entity).assignBaseObjId(cursor.getLong(idIndex));
                    for (int i = 0; i < indexes.length; i++) {
                        readField(table.fields.get(i), entity, cursor, indexes[i]);
                    }
                    result.add(entity);
                }
            }
            return result;
        }
    }

    /**
     * Deletes the rows of the class that match the where clause (column names are the field
     * names, values as "?" placeholders), or every row when where is null. Returns the number of
     * rows deleted.
     */
    public static int deleteAll(Class<?> entityClass, String where, String[] whereArgs) {
        synchronized (LOCK) {
            EntityTable table = of(entityClass);
            return database.delete(table.quotedName, where, whereArgs);
        }
    }

    /**
     * The table of the class, created or completed on its first use since {@link #open}.
     * The caller holds LOCK.
     */
    static EntityTable of(Class<?> entityClass) {
        if (appContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (database == null) {
            database = appContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        EntityTable table = TABLES.get(entityClass);
        if (table == null) {
            table = new EntityTable(entityClass);
            table.createTable();
            TABLES.put(entityClass, table);
        }
        return table;
    }

    /**
     * Inserts the object's fields as a new row and returns its id (-1 if SQLite refused it).
     */
    long insert(Object entity) {
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(quotedName);
        if (fields.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            StringBuilder values = new StringBuilder();
            sql.append(" (");
            for (int i = 0; i < fields.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                    values.append(", ");
                }
                sql.append(quote(fields.get(i).getName()));
                values.append('?');
            }
            sql.append(") VALUES (").append(values).append(')');
        }
        try (SQLiteStatement statement = database.compileStatement(sql.toString())) {
            bindFields(statement, entity);
            return statement.executeInsert();
        }
    }

    /**
     * Writes every stored field of the object, defaults and nulls included, to row id. Returns the
     * number of rows changed: 0 when there is no such row.
     */
    int update(Object entity, long id) {
        if (fields.isEmpty()) {
            return 0;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quotedName).append(" SET ");
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(fields.get(i).getName())).append(" = ?");
        }
        sql.append(" WHERE id = ?");
        try (SQLiteStatement statement = database.compileStatement(sql.toString())) {
            bindFields(statement, entity);
            statement.bindLong(fields.size() + 1, id);
            return statement.executeUpdateDelete();
        }
    }

    /**
     * Deletes row id and returns the number of rows deleted.
     */
    int delete(long id) {
        return database.delete(quotedName, "id = ?", new String[]{String.valueOf(id)});
    }

    private void createTable() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", ").append(quote(field.getName())).append(' ').append(columnType(field.getType()));
        }
        sql.append(')');
        database.execSQL(sql.toString());
    }

    private <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(entityClass.getName() + " needs a no-argument constructor", e);
        }
    }

    private void bindFields(SQLiteStatement statement, Object entity) {
        for (int i = 0; i < fields.size(); i++) {
            int index = i + 1;
            Object value;
            try {
                value = fields.get(i).get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof String) {
                statement.bindString(index, (String) value);
            } else if (value instanceof Boolean) {
                statement.bindLong(index, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Long) {
                statement.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof Float || value instanceof Double) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else {
                statement.bindBlob(index, (byte[]) value);
            }
        }
    }

    private static void readField(Field field, Object entity, Cursor cursor, int index) {
        Class<?> type = field.getType();
        try {
            if (cursor.isNull(index)) {
                // A primitive keeps its Java default; everything else becomes null.
                if (!type.isPrimitive()) {
                    field.set(entity, null);
                }
            } else if (type == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (type == int.class || type == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (type == double.class || type == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(entity, cursor.getLong(index) != 0);
            } else {
                field.set(entity, cursor.getBlob(index));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored fields of the class and of its superclasses below LitePalSupport, the class's own
     * fields first. A superclass field hidden by one of the same name is left out.
     */
    private static List<Field> storedFields(Class<?> entityClass) {
        List<Field> result = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = entityClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || columnType(field.getType()) == null
                        || field.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                if (names.add(field.getName().toLowerCase(Locale.ROOT))) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
        }
        return result;
    }

    /**
     * The SQLite column type for a field type, or null for a type that is not stored.
     */
    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static String quote(String identifier) {
        return '"' + identifier + '"';
    }
}
