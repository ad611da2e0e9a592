/*
 * Stores and reads per-user playback positions through one shared instance, built eagerly, that
 * wraps an ORMLite Dao taken from DatabaseHelper. In practice a row is keyed by the triple
 * tushu_id, auto_id and owner_phone. The single-row lookup, the existence check, the delete and
 * the column update all filter on those three, and addBookPlaySeek uses isExist to choose between
 * update and insert. The two list queries filter only on owner_phone. SQLExceptions are printed
 * and turned into null or false results rather than thrown.
 */
package com.dalsaza.project.db;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalsaza.project.entity.BookPlaySeekInfo;

import java.sql.SQLException;
import java.util.List;

public class BookPlaySeekDao {
    private Dao<BookPlaySeekInfo, Integer> bookPlaySeekInfoIntegerDao;
    /**
     * Created when the class loads, so getInstence returns this same object on every call.
     */
    private static BookPlaySeekDao bookPlaySeekDao = new BookPlaySeekDao();

    public static BookPlaySeekDao getInstence() {
        return bookPlaySeekDao;
    }

    private BookPlaySeekDao() {
        try {
            // A SQLException here is only printed, which leaves bookPlaySeekInfoIntegerDao null
            // for every later call on this instance.
            bookPlaySeekInfoIntegerDao = DatabaseHelper.getHelper().getDao(BookPlaySeekInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every row whose owner_phone equals owner_mark, highest id first. It returns null if
     * the query throws a SQLException, while an empty list means the owner simply has no rows.
     */
    public List<BookPlaySeekInfo> getHistoryByUser(String owner_mark) {
        List<BookPlaySeekInfo> list = null;
        try {
            QueryBuilder<BookPlaySeekInfo, Integer> queryBuilder = bookPlaySeekInfoIntegerDao.queryBuilder();
            queryBuilder.where().eq("owner_phone", owner_mark);
            queryBuilder.orderBy("id", false);

            PreparedQuery<BookPlaySeekInfo> preparedQuery = queryBuilder.prepare();
            list = bookPlaySeekInfoIntegerDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sorts by time_tag descending, using id descending to order rows with equal time_tag, and
     * returns at most 10 rows. page is zero-based, so page 2 gives offset 20 and rows 21 to 30 of
     * that order. Returns null if the query throws.
     */
    public List<BookPlaySeekInfo> getPageHistoryByUser(String owner_mark, int page) {
        List<BookPlaySeekInfo> list = null;
        try {
            QueryBuilder<BookPlaySeekInfo, Integer> queryBuilder = bookPlaySeekInfoIntegerDao.queryBuilder();
            queryBuilder.where().eq("owner_phone", owner_mark);
            queryBuilder.orderBy("time_tag", false);
            // pages of 10 entries
            queryBuilder.offset(Long.valueOf(page * 10)).limit(Long.valueOf(10L)).orderBy("id", false);

            PreparedQuery<BookPlaySeekInfo> preparedQuery = queryBuilder.prepare();
            list = bookPlaySeekInfoIntegerDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;


    }

    /**
     * Returns the matching row with the highest id for the book, auto_id and owner triple, taken
     * as the first item of an iterator. Returns null when nothing matches or a SQLException is
     * caught.
     */
    public BookPlaySeekInfo getBookPlaySeekInfo(int book_mark, String owner_mark, int auto_id) {
        BookPlaySeekInfo bookPlaySeekInfo = null;
        CloseableIterator<BookPlaySeekInfo> iterator = null;
        try {
            QueryBuilder<BookPlaySeekInfo, Integer> queryBuilder = bookPlaySeekInfoIntegerDao.queryBuilder();
            Where<BookPlaySeekInfo, Integer> where = queryBuilder.where();
            where.eq("tushu_id", book_mark);
            where.and();
            where.eq("auto_id", auto_id);
            where.and();
            where.eq("owner_phone", owner_mark);

            queryBuilder.orderBy("id", false);

            PreparedQuery<BookPlaySeekInfo> preparedQuery = queryBuilder.prepare();
            long limiteCount = 1;
            queryBuilder.limit(limiteCount);
            // The iterator holds an open database cursor, so the finally block closes it on every
            // path, including the early return from the catch.
            iterator = bookPlaySeekInfoIntegerDao.iterator(preparedQuery);
            if (iterator.hasNext()) {
                bookPlaySeekInfo = iterator.next();
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (iterator != null) {
                iterator.closeQuietly();
            }
        }
        return bookPlaySeekInfo;
    }

    public void addBookPlaySeek(BookPlaySeekInfo bookPlaySeekInfo) {
        try {
            // The timestamp is set before choosing between insert and update, so both paths store
            // the current time that getPageHistoryByUser sorts on.
            bookPlaySeekInfo.setTime_tag(System.currentTimeMillis());
            // Existence is judged only by tushu_id, auto_id and owner_phone. ORMLite's update then
            // writes the whole object by its id field, while create adds a new row.
            if (isExist(bookPlaySeekInfo)) {
                bookPlaySeekInfoIntegerDao.update(bookPlaySeekInfo);
            } else {
                bookPlaySeekInfoIntegerDao.create(bookPlaySeekInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean deleteBookPlaySeekInfo(BookPlaySeekInfo bookPlaySeekInfo) {
        // Delegates using the entity's key triple, so the passed object's other fields play no
        // part in choosing what is deleted.
        return deleteBookPlaySeekInfo(bookPlaySeekInfo.getTushu_id(), bookPlaySeekInfo.getOwner_phone(), bookPlaySeekInfo.getAuto_id());
    }

    /**
     * Deletes all rows matching the triple and returns true if at least one was removed. It
     * returns false both when nothing matched and after a printed SQLException, because success
     * keeps its initial false.
     */
    public boolean deleteBookPlaySeekInfo(int book_mark, String owner_mark, int auto_id) {
        boolean success = false;
        try {
            DeleteBuilder<BookPlaySeekInfo, Integer> deleteBuilder = bookPlaySeekInfoIntegerDao.deleteBuilder();
            Where<BookPlaySeekInfo, Integer> where = deleteBuilder.where();
            where.eq("tushu_id", book_mark);
            where.and();
            where.eq("auto_id", auto_id);
            where.and();
            where.eq("owner_phone", owner_mark);

            PreparedDelete<BookPlaySeekInfo> preparedDelete = deleteBuilder.prepare();
            if (bookPlaySeekInfoIntegerDao.delete(preparedDelete) > 0) {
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

    public boolean isExist(BookPlaySeekInfo bookPlaySeekInfo) {
        return isExist(bookPlaySeekInfo.getTushu_id(), bookPlaySeekInfo.getOwner_phone(), bookPlaySeekInfo.getAuto_id());
    }

    /**
     * Loads every matching row and checks the list size, so the id ordering has no effect on the
     * answer. Returns false on a SQLException, which makes a failing query look the same as an
     * absent row.
     */
    public boolean isExist(int book_mark, String owner_mark, int auto_id) {
        boolean success = false;
        try {
            QueryBuilder<BookPlaySeekInfo, Integer> queryBuilder = bookPlaySeekInfoIntegerDao.queryBuilder();
            Where<BookPlaySeekInfo, Integer> where = queryBuilder.where();
            where.eq("tushu_id", book_mark);
            where.and();
            where.eq("auto_id", auto_id);
            where.and();
            where.eq("owner_phone", owner_mark);
            queryBuilder.orderBy("id", false);
            PreparedQuery<BookPlaySeekInfo> preparedQuery = queryBuilder.prepare();
            if (bookPlaySeekInfoIntegerDao.query(preparedQuery).size() > 0) {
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

    /**
     * Writes the eleven listed columns on all rows matching the entity's triple and leaves id and
     * time_tag untouched, so each row keeps its place in getPageHistoryByUser. Returns true when
     * at least one row changed and false on no match or a printed SQLException.
     */
    public boolean updateBookSeekInfo(BookPlaySeekInfo bookPlaySeekInfo) {
        boolean success = false;
        try {
            UpdateBuilder<BookPlaySeekInfo, Integer> updateBuilder = bookPlaySeekInfoIntegerDao.updateBuilder();
            final Where<BookPlaySeekInfo, Integer> where = updateBuilder.where();
            where.eq("tushu_id", bookPlaySeekInfo.getTushu_id());
            where.and();
            where.eq("auto_id", bookPlaySeekInfo.getAuto_id());
            where.and();
            where.eq("owner_phone", bookPlaySeekInfo.getOwner_phone());

            updateBuilder.updateColumnValue("play_seek", bookPlaySeekInfo.getPlay_seek());
            updateBuilder.updateColumnValue("chapter_title", bookPlaySeekInfo.getChapter_title());
            updateBuilder.updateColumnValue("book_cover", bookPlaySeekInfo.getBook_cover());
            updateBuilder.updateColumnValue("audio_url", bookPlaySeekInfo.getAudio_url());
            updateBuilder.updateColumnValue("audio_file_size", bookPlaySeekInfo.getAudio_file_size());
            updateBuilder.updateColumnValue("audio_time_slot_fmt", bookPlaySeekInfo.getAudio_time_slot_fmt());
            updateBuilder.updateColumnValue("audio_duration", bookPlaySeekInfo.getAudio_duration());
            updateBuilder.updateColumnValue("book_name", bookPlaySeekInfo.getBook_name());
            updateBuilder.updateColumnValue("lrc", bookPlaySeekInfo.getLrc());
            updateBuilder.updateColumnValue("localPath", bookPlaySeekInfo.getLocalPath());
            updateBuilder.updateColumnValue("percent", bookPlaySeekInfo.getPercent());

            PreparedUpdate<BookPlaySeekInfo> preparedUpdate = updateBuilder.prepare();

            if (bookPlaySeekInfoIntegerDao.update(preparedUpdate) > 0) {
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
