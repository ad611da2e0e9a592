/*
 * Keeps local book info rows in the database through ORMLite, found by the book_id column.
 * addBookInfo inserts a bean whose getAuto_id() has no matching book_id row; otherwise it copies
 * that row's id into the bean before updating. Lookups return the first match or null, and every
 * SQLException is printed and swallowed.
 */
package com.dalsaza.project.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.dalsaza.project.entity.BookInfoBean;

import java.sql.SQLException;
import java.util.List;

public class BookInfoDao {

    private Dao<BookInfoBean, Integer> bookDaoOpe;
    /**
     * Kept only to fetch the Dao in the constructor; no method below reads it again.
     */
    private DatabaseHelper helper;

    public BookInfoDao() {
        try {
            helper = DatabaseHelper.getHelper();
            bookDaoOpe = helper.getDao(BookInfoBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addBookInfo(BookInfoBean booksInfoBean) {
        try {
            // isExist and the id lookup in the else branch both match book_id against
            // getAuto_id(), so get(0) reads the row isExist just found.
            if (!isExist(booksInfoBean)) {
                bookDaoOpe.create(booksInfoBean);
            } else {
                // update writes by the row key, which a bean fetched from the server does not carry
                booksInfoBean.setId(bookDaoOpe.queryForEq("book_id", booksInfoBean.getAuto_id()).get(0).getId());
                bookDaoOpe.update(booksInfoBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public BookInfoBean queryBoookByTushuId(int book_id) {
        try {
            // Returns the first row with that book_id, or null both when none matches and when the
            // query fails.
            List<BookInfoBean> list = bookDaoOpe.queryForEq("book_id", book_id);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
            return null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 查找所有的数据
     */
    public List<BookInfoBean> queryAll() {
        try {
            // Returns every stored row, or null when the query throws.
            return bookDaoOpe.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /***
     * 删除
     * @param tushu_id 听书id
     */
    public void deleteBookInfoByTushuId(int tushu_id) {
        try {
            DeleteBuilder<BookInfoBean, Integer> deleteBuilder = bookDaoOpe
                    .deleteBuilder();
            // Removes every row whose book_id equals tushu_id; nothing happens when none match,
            // and the deleted count is discarded.
            Where<BookInfoBean, Integer> where = deleteBuilder.where();
            where.eq("book_id", tushu_id);
            PreparedDelete<BookInfoBean> prepareDelete = deleteBuilder
                    .prepare();
            bookDaoOpe.delete(prepareDelete);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateBookInfo(BookInfoBean booksInfoBean) {
        try {
            // Writes by the bean's id with no existence check, so the bean has to come from a
            // query here or already carry the row's id.
            bookDaoOpe.update(booksInfoBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private boolean isExist(BookInfoBean booksInfoBean) {
        BookInfoBean audioBook = null;
        try {
            List<BookInfoBean> list = bookDaoOpe.queryForEq("book_id",
                    booksInfoBean.getAuto_id());
            if (list != null && list.size() > 0) {
                audioBook = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return audioBook != null;
    }
}
