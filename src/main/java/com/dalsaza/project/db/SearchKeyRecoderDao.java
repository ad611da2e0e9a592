/*
 * Keeps a history of search words in one shared, eagerly built instance over an ORMLite Dao from
 * DatabaseHelper. addSearchKey stamps last_time and uses isExist on search_key to choose between
 * insert and update. The read methods order by last_time descending, so the newest searches come
 * first, and deleteHistory empties the table. SQLExceptions are printed and become null or false.
 */
package com.dalsaza.project.db;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalsaza.project.entity.SearchKeyRecorder;

import java.sql.SQLException;
import java.util.List;

public class SearchKeyRecoderDao {
    private static SearchKeyRecoderDao searchKeyRecoderDao = new SearchKeyRecoderDao();
    private Dao<SearchKeyRecorder, Integer> searchKeyDaoOpe;

    public static SearchKeyRecoderDao getInstence() {
        return searchKeyRecoderDao;
    }

    private SearchKeyRecoderDao() {
        try {
            searchKeyDaoOpe = DatabaseHelper.getHelper().getDao(SearchKeyRecorder.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addSearchKey(SearchKeyRecorder keyRecorder) {
        try {
            // last_time is set before the existence check, so both insert and update carry the
            // current time that getKeyByWord and getLimiteData sort on.
            keyRecorder.setLast_time(System.currentTimeMillis());
            if (!isExist(keyRecorder.getSearchKey())) {
                searchKeyDaoOpe.create(keyRecorder);
            } else {
                // update writes by the recorder's id field, although existence was judged by
                // search_key alone.
                searchKeyDaoOpe.update(keyRecorder);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public SearchKeyRecorder getKeyByWord(String key) {
        // A null or empty key returns null at once. Otherwise the result is the single newest row
        // for the exact word, or null when none matches or the query throws.
        if (!TextUtils.isEmpty(key)) {
            try {
                QueryBuilder<SearchKeyRecorder, Integer> queryBuilder = searchKeyDaoOpe.queryBuilder();
                long limite_count = 1;
                queryBuilder.limit(limite_count);
                queryBuilder.orderBy("last_time", false);
                Where<SearchKeyRecorder, Integer> where = queryBuilder.where();
                where.eq("search_key", key);
                final List<SearchKeyRecorder> list = searchKeyDaoOpe.query(queryBuilder.prepare());
                if (list != null && list.size() > 0) {
                    return list.get(0);
                }
            } catch (final SQLException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public boolean deleteHistory() {
        boolean success = false;
        try {
            // A delete builder with no where clause removes every row. An already empty table
            // deletes nothing and therefore returns false.
            if (searchKeyDaoOpe.deleteBuilder().delete() > 0) {
                success = true;
            } else {
                success = false;
            }
        } catch (final SQLException sql) {
            sql.printStackTrace();
        } finally {
            return success;
        }
    }


    /**
     * Returns up to ten rows, newest last_time first, or null if the query throws.
     */
    public List<SearchKeyRecorder> getLimiteData() {
        List<SearchKeyRecorder> list = null;
        try {
            QueryBuilder<SearchKeyRecorder, Integer> queryBuilder = searchKeyDaoOpe.queryBuilder();
            queryBuilder.orderBy("last_time", false);
            long limite_count = 10;
            PreparedQuery<SearchKeyRecorder> preparedQuery = queryBuilder.limit(limite_count).prepare();
                list = searchKeyDaoOpe.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Uses exact equality on search_key and loads all matches only to test the list size. A
     * SQLException reads as false.
     */
    public boolean isExist(String searchKey) {
        boolean success = false;
        try {
            QueryBuilder<SearchKeyRecorder, Integer> queryBuilder = searchKeyDaoOpe.queryBuilder();
            queryBuilder.orderBy("id", false);
            Where<SearchKeyRecorder, Integer> where = queryBuilder.where();
            where.eq("search_key", searchKey);
            PreparedQuery<SearchKeyRecorder> preparedQuery = queryBuilder.prepare();
            if (searchKeyDaoOpe.query(preparedQuery).size() > 0) {
                success = true;
            } else {
                success = false;
            }

        } catch (SQLException e) {
            e.printStackTrace();

        } finally {
            return success;
        }
    }
}
