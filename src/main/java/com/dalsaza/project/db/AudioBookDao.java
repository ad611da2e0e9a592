/*
 * Wraps an ORMLite Dao for AudioBookDownload records behind a single eagerly created instance. The
 * Dao is obtained once from DatabaseHelper.getHelper(). Lookups, upserts and deletes select
 * records by their book_id and owner_phone columns. addAudioInfo calls isExist first and then
 * either updates or creates. Query and delete methods catch SQLException, print it and return null
 * or false instead of throwing.
 */
package com.dalsaza.project.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalsaza.project.entity.AudioBookDownload;

import java.sql.SQLException;
import java.util.List;

/**
 * 已下载数据库操作
 */
public class AudioBookDao
{
    private Dao<AudioBookDownload, Integer> audioBookDownloadsDao;

    /**
     * Created when the class is initialised, so the Dao lookup runs once and getInstence always
     * returns this same object.
     */
    private static AudioBookDao audioBookDao = new AudioBookDao();

    public static AudioBookDao getInstence()
    {
        return audioBookDao;
    }

    private AudioBookDao()
    {
        try
        {
            audioBookDownloadsDao = DatabaseHelper.getHelper().getDao(AudioBookDownload.class);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 增加新下载
     */
    public void addAudioInfo(AudioBookDownload audioBookDownload)
    {
        try
        {
            // The record is matched on its tushu_id (as book_id) and owner_phone. isExist returns
            // false when its query fails, so a failed check leads to create. ORMLite's update
            // matches by the object's id field, so the passed object needs the stored row's id for
            // the update to change that row.
            boolean isExist = isExist(audioBookDownload.getTushu_id(), audioBookDownload.getOwner_phone());
            if(isExist){
                audioBookDownloadsDao.update(audioBookDownload);
            }else{
                audioBookDownloadsDao.create(audioBookDownload);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获得某一账户的所有下载
     * @param owner_mark 标志，唯一标识
     */
    public List<AudioBookDownload> getAudioBookList(String owner_mark)
    {
        List<AudioBookDownload> downloadList = null;
        try
        {
            QueryBuilder<AudioBookDownload, Integer> queryBuilder = audioBookDownloadsDao.queryBuilder();
            // Returns every record whose owner_phone equals owner_mark, sorted by id in descending
            // order.
            queryBuilder.where().eq("owner_phone", owner_mark);
            queryBuilder.orderBy("id", false);
            PreparedQuery<AudioBookDownload> preparedQuery = queryBuilder.prepare();
            downloadList = audioBookDownloadsDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }finally{
            // Because the return sits in finally, the method returns even when the query throws
            // SQLException, giving null in that case and a possibly empty list otherwise.
            return downloadList;
        }
    }

    /**
     * 根据书的id获得书籍信息
     */
    public AudioBookDownload getAudioBook(int book_mark, String owner_mark){
        AudioBookDownload audioBookDownload = null;
        try
        {
            QueryBuilder<AudioBookDownload, Integer> queryBuilder = audioBookDownloadsDao.queryBuilder();
            Where<AudioBookDownload,Integer> where = queryBuilder.where();
            where.eq("book_id",book_mark);
            where.and();
            where.eq("owner_phone",owner_mark);
            // Sorting by id descending and taking the first result means that, if several rows
            // share book_id and owner_phone, the one with the highest id is returned. No match
            // gives null.
            queryBuilder.orderBy("id", false);
            PreparedQuery<AudioBookDownload> preparedQuery = queryBuilder.prepare();
            List<AudioBookDownload> downloadList = audioBookDownloadsDao.query(preparedQuery);
            if(downloadList != null && downloadList.size()>0){
                audioBookDownload = downloadList.get(0);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            audioBookDownload = null;
        }finally{
            return audioBookDownload;
        }
    }

    /**
     * 删除
     */
    public boolean deleteAudioBook(AudioBookDownload audioBookDownload){
        // Deletes by the record's tushu_id and owner_phone, not by its id, so every row matching
        // that pair is removed.
        return deleteAudioBook(audioBookDownload.getTushu_id(),audioBookDownload.getOwner_phone());
    }

    /**
     * 清空同一账户的下载
     */
    public boolean clearAudioBookByUser(String owner_mark){
        boolean deleteSuccess = false;
        try
        {
            DeleteBuilder<AudioBookDownload,Integer> deleteBuilder = audioBookDownloadsDao.deleteBuilder();
            deleteBuilder.where().eq("owner_phone",owner_mark);
            PreparedDelete<AudioBookDownload> preparedDelete = deleteBuilder.prepare();
            int result = audioBookDownloadsDao.delete(preparedDelete);
            // Reports success only when at least one row was deleted; an owner with no downloads
            // gives false, the same as a failed delete.
            deleteSuccess = result > 0 ? true:false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            deleteSuccess = false;
        }finally{
            return deleteSuccess;
        }
    }

    /**
     * 删除一账户下特定的的下载
     * @param book_mark  标志，唯一标识
     */
    public boolean deleteAudioBook(int book_mark,String owner_mark){
        boolean deleteSuccess = false;
        try
        {
            DeleteBuilder<AudioBookDownload,Integer> deleteBuilder = audioBookDownloadsDao.deleteBuilder();
            Where<AudioBookDownload,Integer> where = deleteBuilder.where();
            where.eq("book_id",book_mark);
            where.and();
            where.eq("owner_phone",owner_mark);

            PreparedDelete<AudioBookDownload> preparedDelete = deleteBuilder.prepare();
            int result = audioBookDownloadsDao.delete(preparedDelete);
            // Every row matching both book_id and owner_phone is removed; the result is true if
            // the count is at least 1.
            deleteSuccess = result > 0 ? true:false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            deleteSuccess = false;
        }finally{
            return deleteSuccess;
        }
    }

    /**
     * Runs the full query and checks the list size, so the ordering has no effect on the answer. A
     * SQLException gives false, which addAudioInfo treats as "not stored".
     */
    public boolean isExist(int book_mark,String owner_mark){
        boolean isExist = false;
        try
        {
            QueryBuilder<AudioBookDownload, Integer> queryBuilder = audioBookDownloadsDao.queryBuilder();
            Where<AudioBookDownload,Integer> where = queryBuilder.where();
            where.eq("book_id",book_mark);
            where.and();
            where.eq("owner_phone",owner_mark);
            queryBuilder.orderBy("id", false);
            PreparedQuery<AudioBookDownload> preparedQuery = queryBuilder.prepare();
            List<AudioBookDownload> downloadList = audioBookDownloadsDao.query(preparedQuery);
            isExist = downloadList.size()>0 ?true:false;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            isExist = false;
        }finally{
            return isExist;
        }
    }
}
