// Stand-in for LitePal's LitePal entry class (LitePal is not served by the registries): the
// static members this app calls, written for this project. The rows live in SQLite through
// org.litepal.crud.EntityTable.
package org.litepal;

import android.content.Context;

import org.litepal.crud.EntityTable;

import java.util.Arrays;
import java.util.List;

public class LitePal {

    private LitePal() {
    }

    /**
     * Must run before any other call, normally in Application.onCreate. No configuration file is
     * read: every entity class gets its table on first use.
     */
    public static void initialize(Context context) {
        EntityTable.open(context);
    }

    /**
     * Every stored object of the class, in the order they were first saved, each with its id set.
     * The list is a new, mutable ArrayList.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return EntityTable.findAll(modelClass);
    }

    /**
     * Deletes the rows of the class that match the conditions and returns how many were deleted.
     * conditions[0] is the where clause, with the field names as column names and "?" for each
     * value, for example "billUniqueIdentifier=?"; the other elements are the values in order.
     * With no conditions every row of the class is deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        if (conditions.length == 0) {
            return EntityTable.deleteAll(modelClass, null, null);
        }
        String[] values = Arrays.copyOfRange(conditions, 1, conditions.length);
        return EntityTable.deleteAll(modelClass, conditions[0], values);
    }
}
