/*
 * Reads and writes CollectDbModel rows for one owner number fixed when the object is built, using
 * an ORMLite Dao from DatabaseHelper. Each instance also fixes a data_type that getDataById and
 * deleteDataById add to their filters, while queryAll filters on the owner alone. Failures are
 * printed and reported as false or null rather than thrown.
 */
package com.dalsaza.project.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalsaza.project.dbmodle.CollectDbModel;

import java.sql.SQLException;
import java.util.List;

public class CollectionInfoDao {
    private Context mContext;
    private Dao<CollectDbModel, Integer> collectDaoOpe;
    private DatabaseHelper helper;
    private String ownerPhone;
    private int data_type;

    /**
     * These are values for data_type. The two-argument constructor uses 0, which matches neither,
     * so its id lookups and deletes see only rows stored with data_type 0.
     */
    public static final int collect_type_book = 0x01;
    public static final int collect_type_article = 0x02;

    public CollectionInfoDao(Context context, String phone) {
        mContext = context;
        this.data_type = 0;
        this.ownerPhone = phone;
        try {
            helper = DatabaseHelper.getHelper();
            // On a SQLException the exception is only printed and collectDaoOpe stays null for
            // this instance.
            collectDaoOpe = helper.getDao(CollectDbModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public CollectionInfoDao(Context context, String phone, int data_type) {
        mContext = context;
        this.data_type = data_type;
        this.ownerPhone = phone;
        try {
            helper = DatabaseHelper.getHelper();
            collectDaoOpe = helper.getDao(CollectDbModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * A null argument returns false without touching the database. Otherwise the result is true
     * only when create reports at least one inserted row, and false after a printed SQLException.
     */
    public boolean insertData(CollectDbModel data) {
        boolean inserted = false;

        if (data == null) {
            return false;
        } else {
            int value = 0;
            try {
                value = collectDaoOpe.create(data);
                if (value > 0) {
                    inserted = true;
                } else {
                    inserted = false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return inserted;
    }

    /**
     * Returns all of this owner's rows of every data_type, highest _id first, or null if the query
     * throws.
     */
    public List<CollectDbModel> queryAll() {
        List<CollectDbModel> list = null;
        try {
            QueryBuilder<CollectDbModel, Integer> queryBuilder = collectDaoOpe.queryBuilder();
            Where<CollectDbModel, Integer> where = queryBuilder.where();
            where.eq("ownernumber", ownerPhone);
            queryBuilder.orderBy("_id", false);

            PreparedQuery<CollectDbModel> preparedQuery = queryBuilder.prepare();
            list = collectDaoOpe.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            return list;
        }
    }

    /**
     * Matches collect_data_id, owner and this instance's data_type together, so the same id saved
     * under another type or another owner is not returned. Returns null on a SQLException.
     */
    public List<CollectDbModel> getDataById(int book_mark) {
        List<CollectDbModel> list = null;
        try {
            QueryBuilder<CollectDbModel, Integer> queryBuilder = collectDaoOpe.queryBuilder();
            Where<CollectDbModel, Integer> where = queryBuilder.where();
            where.eq("collect_data_id", book_mark);
            where.and();
            where.eq("ownernumber", ownerPhone);
            where.and();
            where.eq("data_type", data_type);
            PreparedQuery<CollectDbModel> preparedQuery = queryBuilder.prepare();
            list = collectDaoOpe.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Catches any Exception, not only SQLException, and turns it into false. True means at least
     * one row with this id, owner and data_type was removed.
     */
    public boolean deleteDataById(int data_mark) {
        int value = 0;
        try {
            DeleteBuilder<CollectDbModel, Integer> deleteBuilder = collectDaoOpe.deleteBuilder();
            Where<CollectDbModel, Integer> where = deleteBuilder.where();
            where.eq("collect_data_id", data_mark);
            where.and();
            where.eq("ownernumber", ownerPhone);
            where.and();
            where.eq("data_type", data_type);
            PreparedDelete<CollectDbModel> prepareDelete = deleteBuilder.prepare();
            value = collectDaoOpe.delete(prepareDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value > 0 ? true : false;
    }
}
