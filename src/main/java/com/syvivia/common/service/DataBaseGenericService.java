/*
 * Gives generic ORMLite access to one entity table, whose class is passed to the constructor:
 * reading all rows as a list or as a raw Android cursor, filtering by token and role type,
 * inserting rows, and deleting all rows or rows by table_id. Every operation goes through
 * getEntityDao, which builds the DAO on first use and caches it. The DAO comes from a helper that
 * getHelper obtains once from OpenHelperManager using the stored context. The FromDb and
 * underscore methods rethrow database errors through sneakyThrow, so a checked SQLException
 * escapes without being declared; the wrappers GetEntityCursor, GetAllEntity and Delete catch it,
 * print it, and return null or nothing.
 */
package com.syvivia.common.service;

import android.content.Context;
import android.database.Cursor;

import com.syvivia.common.baseclasses.IEntity;
import com.syvivia.common.dbEntity.DatabaseHelper;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

/**
 * T must implement IEntity, but the DAO is built from the Class stored in clazz, so its rows are
 * typed by that Class object and not checked against T.
 */
public class DataBaseGenericService<T extends IEntity> {
    public Context _context;//current activity context
    /**
     * Raw Class handed to the helper's getDao; set once in the constructor.
     */
    public Class clazz;
    /**
     * Null until the first getHelper call, then reused.
     */
    public DatabaseHelper databaseHelper = null;
    /**
     * Null until the first getEntityDao call, then reused by every later query, insert and delete.
     */
    public Dao EntityDao;

    public DataBaseGenericService(Context context,Class<T> claz) {
        this._context = context;
        clazz=claz;
    }

    /**
     * Obtains the helper only once per instance; later calls return the same object.
     */
    public DatabaseHelper getHelper()  {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(_context, DatabaseHelper.class);
        }
        return databaseHelper;
    }
    /**
     * Builds the DAO from clazz through the helper on the first call only; the context stored by
     * the constructor is what the helper is opened with.
     */
    public Dao<T, Integer> getEntityDao() throws SQLException {
        if (EntityDao == null) {
            EntityDao = getHelper().getDao(clazz);
        }

        return EntityDao;
    }

    /**
     * Returns the Android cursor behind the ORMLite iterator's raw results for rows matching both
     * values; the cast holds only when the results come from the Android ORMLite backend. Returns
     * null only when the DAO is null.
     */
    public final Cursor GetEntityCursorFromDb(String UserToken, String RoleType)
    {  try {
        Dao<T, Integer> _dao = getEntityDao();
        Cursor entityCursor=null;
        if (_dao!=null) {
            QueryBuilder<T, Integer> queryBuilder = _dao.queryBuilder();
            // Both eq clauses are added to the same Where and then joined by and, giving token = ?
            // AND roletype = ?.
            Where<T,Integer> where =queryBuilder.where();
            where.and(
                    where.eq("token", UserToken),
                    where.eq("roletype",RoleType));
            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            AndroidDatabaseResults results = (AndroidDatabaseResults) _dao.iterator(preparedQuery).getRawResults();
            entityCursor = results.getRawCursor();



        }
        return entityCursor;
    } catch (Exception e) {
        throw sneakyThrow(e);
    }
    }

    /**
     * Same as the filtered version but with no where clause, so the cursor covers every row of the
     * table.
     */
    public final Cursor GetEntityCursorFromDb()
    { try {
        Dao<T, Integer> _dao = getEntityDao();
        Cursor entityCursor=null;
        if (_dao!=null) {
            QueryBuilder<T, Integer> queryBuilder = _dao.queryBuilder();
            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            AndroidDatabaseResults results = (AndroidDatabaseResults) _dao.iterator(preparedQuery).getRawResults();
            entityCursor = results.getRawCursor();



        }
        return entityCursor;
    } catch (Exception e) {
        throw sneakyThrow(e);
    }
    }

    /**
     * An unfiltered query returns every row; an empty table gives an empty list, and null comes
     * back only when the DAO is null.
     */
    public final List GetAllEntitiesFromDb()  {
        try {
            Dao<T, Integer> _dao = getEntityDao();
            List<T> ObjectArray = null;
            if (_dao != null) {
                QueryBuilder<T, Integer> queryBuilder = _dao.queryBuilder();
                PreparedQuery<T> preparedQuery = queryBuilder.prepare();
                ObjectArray = _dao.query(preparedQuery);
            }
            return ObjectArray;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }


    /**
     * Creates each entity in list order; the first failure ends the loop and its SQLException is
     * rethrown, so later entities are never attempted.
     */
    public final void doInsert(List<T> ObjectArray, Dao<T, Integer> _dao){
        for(T entity: ObjectArray){
            try {
                _dao.create(entity);
            } catch (SQLException e) {
                throw sneakyThrow(e);
            }
        }
    }
    /**
     * Inserts the whole list on one thread connection inside a savepoint.
     */
    public void saveBulkData(List<T> ObjectArray) throws SQLException
    {
        Dao<T, Integer> _dao = getEntityDao();
        DatabaseConnection conn = _dao.startThreadConnection();
        Savepoint savePoint = null;
        // Set only after every insert succeeded. For example, with three entities and the second
        // failing, it stays false and the savepoint is rolled back, so the first row is not kept
        // either, and the exception still reaches the caller.
        boolean saved = false;
        try {
            savePoint = conn.setSavePoint(null);
            doInsert(ObjectArray, _dao);
            saved = true;
        } finally {
            // all rows or none
            if (saved)
                conn.commit(savePoint);
            else
                conn.rollback(savePoint);
            // Runs whether the inserts succeeded or not, so the thread connection is released
            // either way.
            _dao.endThreadConnection(conn);
        }
    }

    /**
     * Creates one row on a thread connection inside a savepoint, commits in the finally block,
     * then releases the connection; an exception from create still reaches the caller.
     */
    public void InsertEntity(T Object) throws SQLException {

        Dao<T, Integer> _dao = getEntityDao();
              DatabaseConnection conn = _dao.startThreadConnection();
            Savepoint savePoint = null;
            try {
                savePoint = conn.setSavePoint(null);
                  _dao.create(Object);
            } finally {
                conn.commit(savePoint);
                _dao.endThreadConnection(conn);
            }

     }

    /**
     * Prints the stack trace and returns null instead of throwing when the query fails.
     */
    public  Cursor GetEntityCursor(String UserToken, String RoleType) {
        Cursor entityCursor=null;
         try {
            entityCursor = GetEntityCursorFromDb(UserToken,RoleType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entityCursor;
    }

    public  Cursor GetEntityCursor() {
        Cursor entityCursor=null;
        try {
            entityCursor = GetEntityCursorFromDb();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entityCursor;
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public  List<T> GetAllEntity() {
        List<T> ObjectArray=null;
        try {
            ObjectArray = GetAllEntitiesFromDb() ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ObjectArray;
    }

    /**
     * Unlike the other wrappers, lets SQLException reach the caller.
     */
    public void ClearEntities() throws SQLException {
        Dao<T, Integer> _dao = getEntityDao();
        DeleteBuilder<T, Integer> deleteBuilder = _dao.deleteBuilder();
        // no where clause, so every row is deleted
        deleteBuilder.delete();
    }

    /**
     * Prints and swallows any failure from _delete, so the caller cannot tell whether anything was
     * deleted.
     */
    public void Delete(int id) {
        try {
            _delete(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row whose table_id column equals id; when no row matches, nothing is deleted
     * and no error is raised.
     */
    public final void _delete(int id){
        try {
            Dao<T, Integer> _dao = getEntityDao();
            DeleteBuilder<T, Integer> deleteBuilder = _dao.deleteBuilder();
            // delete everything that matches the where
            deleteBuilder.where().eq("table_id", id);
            deleteBuilder.delete();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows the original exception unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

}
