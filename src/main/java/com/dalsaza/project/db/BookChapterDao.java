/*
 * Caches a book's chapter tree in the local database through ORMLite. Rows are split by is_leaf: 0
 * for top-level sections and 1 for the chapters under a parent_id. Each instance fetches its own
 * Dao from the shared DatabaseHelper when it is built. addChapter decides between create and
 * update through queryChapterByTushuIdAndParendId. Every query returns null rather than an empty
 * list when the database throws.
 */
package com.dalsaza.project.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalsaza.project.entity.BookChaptersBean;

import java.sql.SQLException;
import java.util.List;

public class BookChapterDao {

    /**
     * Stays null if getDao throws in the constructor, because the error is only printed.
     */
    private Dao<BookChaptersBean, Integer> chapterDaoOpe;

    public BookChapterDao() {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper();
            chapterDaoOpe = helper.getDao(BookChaptersBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addChapter(BookChaptersBean chapter) {
        try {
            // Existence is judged by book, parent_id, auto_id and the leaf flag implied by
            // parent_id; update then writes the row matched by the bean's id field, so the bean
            // must carry that id.
            if (!isExist(chapter)) {
                chapterDaoOpe.create(chapter);
            } else {
                chapterDaoOpe.update(chapter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every row of the book with that auto_id, leaf or not, so the list holds duplicates
     * of one chapter id if there are any.
     */
    public List<BookChaptersBean> queryChaptersByTushuIdAndAutoId(int tushu_id,
                                                                  int auto_id) {
        try {
            QueryBuilder<BookChaptersBean, Integer> queryBuilder = chapterDaoOpe
                    .queryBuilder();
            Where<BookChaptersBean, Integer> where = queryBuilder.where();
            where.eq("tushu_id", tushu_id);
            where.and();
            where.eq("auto_id", auto_id);
            queryBuilder.orderBy("auto_id", true);
            PreparedQuery<BookChaptersBean> preparedQuery = queryBuilder
                    .prepare();
            List<BookChaptersBean> list = chapterDaoOpe.query(preparedQuery);
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param tushu_id 听书Id
     * @param parent_id 章节id，0为全部章节
     * @return 小章节列表
     */
    public List<BookChaptersBean> queryChaptersByTushuId(int tushu_id,
                                                         int parent_id) {
        try {
            QueryBuilder<BookChaptersBean, Integer> queryBuilder = chapterDaoOpe
                    .queryBuilder();
            // parent_id is matched exactly, including 0, and only leaf rows are returned, in
            // ascending auto_id.
            Where<BookChaptersBean, Integer> where = queryBuilder.where();
            where.eq("tushu_id", tushu_id);
            where.and();
            where.eq("is_leaf", 1);
            where.and();
            where.eq("parent_id", parent_id);

            queryBuilder.orderBy("auto_id", true);

            PreparedQuery<BookChaptersBean> preparedQuery = queryBuilder
                    .prepare();
            return chapterDaoOpe.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * @param tushu_id 听书id
     * @return 某听书的所有一级章节列表
     */
    public List<BookChaptersBean> queryFirstChaptersByTushuId(int tushu_id) {
        try {
            QueryBuilder<BookChaptersBean, Integer> queryBuilder = chapterDaoOpe
                    .queryBuilder();
            // Top-level rows are the ones with is_leaf 0; parent_id is not checked here.
            Where<BookChaptersBean, Integer> where = queryBuilder.where();
            where.eq("tushu_id", tushu_id);
            where.and();
            where.eq("is_leaf", 0);

            queryBuilder.orderBy("auto_id", true);

            PreparedQuery<BookChaptersBean> preparedQuery = queryBuilder
                    .prepare();
            return chapterDaoOpe.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * @param tushu_id 听书Id
     * @param auto_id 章节id
     * @return 小章节
     */
    public BookChaptersBean getChapter(int tushu_id, int auto_id) {
        try {
            QueryBuilder<BookChaptersBean, Integer> queryBuilder = chapterDaoOpe
                    .queryBuilder();
            Where<BookChaptersBean, Integer> where = queryBuilder.where();
            where.eq("tushu_id", tushu_id);
            where.and();
            where.eq("is_leaf", 1);
            where.and();
            where.eq("auto_id", auto_id);

            // No orderBy is set, so when several leaf rows match, the database decides which one
            // comes first.
            PreparedQuery<BookChaptersBean> preparedQuery = queryBuilder
                    .prepare();

            List<BookChaptersBean> list = chapterDaoOpe.query(preparedQuery);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        // Reached when the query returns no rows.
        return null;
    }

    /**
     * 获得听书中的章节信息
     *
     * @param tushu_id 听书id
     * @param parent_id 章节的父id，大于0时查小节，否则查大节
     * @param auto_id 章节id
     * @return
     */
    public List<BookChaptersBean> queryChapterByTushuIdAndParendId(
            int tushu_id, int parent_id, int auto_id) {
        try {
            QueryBuilder<BookChaptersBean, Integer> queryBuilder = chapterDaoOpe
                    .queryBuilder();
            Where<BookChaptersBean, Integer> where = queryBuilder.where();
            where.eq("tushu_id", tushu_id);
            where.and();
            // The leaf flag follows parent_id: for example, parent_id 5 looks for a leaf under
            // parent 5, while parent_id 0 looks for a top-level row whose parent_id is 0.
            if (parent_id > 0) {
                where.eq("is_leaf", 1);
            } else {
                where.eq("is_leaf", 0);
            }

            where.and();
            where.eq("parent_id", parent_id);
            where.and();
            where.eq("auto_id", auto_id);
            queryBuilder.orderBy("auto_id", true);
            PreparedQuery<BookChaptersBean> preparedQuery = queryBuilder
                    .prepare();
            return chapterDaoOpe.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 判断章节是否已保存 因为听书中的章节 有的是父章节的信息，有的是实际章节的信息
     */
    private boolean isExist(BookChaptersBean chapter) {
        BookChaptersBean audioChapter = null;
        // A null list from a failed query counts as not saved, so addChapter then calls create.
        List<BookChaptersBean> list = queryChapterByTushuIdAndParendId(
                chapter.getTushu_id(), chapter.getParent_id(),
                chapter.getAuto_id());
        if (list != null && list.size() > 0) {
            audioChapter = list.get(0);
        }
        return audioChapter != null;
    }

}
