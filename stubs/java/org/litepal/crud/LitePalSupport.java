// Stand-in for LitePal's LitePalSupport (LitePal is not served by the registries): the entity base
// class with the members this app calls, written for this project. The rows live in SQLite through
// EntityTable.
package org.litepal.crud;

import android.database.SQLException;
import android.util.Log;

/**
 * Base class of the stored entities. The row id is kept here and is 0 while the object is not
 * stored. This class is not Serializable, so a copy of an entity sent through an Intent arrives
 * with id 0.
 */
public class LitePalSupport {

    private static final String TAG = "LitePalSupport";

    private long baseObjId;

    /**
     * Stores the object: a new row when it has no id yet (the id is then set), otherwise its own
     * row is rewritten (and inserted again if that row is gone). Returns false if SQLite refused it.
     */
    public boolean save() {
        synchronized (EntityTable.LOCK) {
            EntityTable table = EntityTable.of(getClass());
            try {
                if (baseObjId > 0 && table.update(this, baseObjId) > 0) {
                    return true;
                }
                long id = table.insert(this);
                if (id <= 0) {
                    return false;
                }
                baseObjId = id;
                return true;
            } catch (SQLException e) {
                Log.e(TAG, "save " + getClass().getSimpleName() + " failed", e);
                return false;
            }
        }
    }

    /**
     * Writes all of this object's stored fields (0, false and null included) to row id of its
     * table. Returns the number of rows changed: 0 when no row has that id, for instance id 0 of an
     * object never stored.
     */
    public int update(long id) {
        synchronized (EntityTable.LOCK) {
            return EntityTable.of(getClass()).update(this, id);
        }
    }

    /**
     * Removes the object's row and clears its id. Returns the number of rows deleted.
     */
    public int delete() {
        synchronized (EntityTable.LOCK) {
            int rows = EntityTable.of(getClass()).delete(baseObjId);
            baseObjId = 0;
            return rows;
        }
    }

    /**
     * The row id, or 0 while the object is not stored.
     */
    protected long getBaseObjId() {
        return baseObjId;
    }

    void assignBaseObjId(long id) {
        baseObjId = id;
    }
}
