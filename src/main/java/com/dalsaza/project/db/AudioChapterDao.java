/*
 * Stores and looks up per-owner chapter download rows in the local database through one ORMLite
 * Dao, held by a single instance built when the class loads. Rows are keyed by book (tushu_id),
 * owner (owner_phone), parent_id and the chapter's auto_id. Lookups and deletes treat a parent_id
 * or chapter_id of 0 or less as "any", while isExist matches all four values exactly. Status
 * queries and deletes filter on sets of download_state values. addAudioChapter picks create or
 * update from isExist. Errors in the query and delete methods are printed or swallowed and come
 * back as null or false.
 */
package com.dalsaza.project.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalsaza.project.entity.AudioBookDownload;
import com.dalsaza.project.entity.AudioChapterDownload;

import java.sql.SQLException;
import java.util.List;

public class AudioChapterDao {

	private Dao<AudioChapterDownload, Integer> audioChapterDownloadDao;
	/**
	 * Created once when the class loads, so the Dao is fetched from DatabaseHelper at that moment
	 * and every caller of getInstence shares it.
	 */
	private static AudioChapterDao audioChapterDao = new AudioChapterDao();

	public static AudioChapterDao getInstence() {
		return audioChapterDao;
	}

	private AudioChapterDao() {
		try {
			// If getDao throws, the exception is only printed and the field stays null for the
			// life of the singleton.
			audioChapterDownloadDao = DatabaseHelper.getHelper().getDao(
					AudioChapterDownload.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加或者更新
	 * 
	 * @param audioChapterDownload
	 */
	public void addAudioChapter(AudioChapterDownload audioChapterDownload) {
		try {
			// The four key values come from the bean itself; isExist matches them literally, so
			// the choice between create and update depends on exact equality of all four.
			boolean hasSaved = isExist(audioChapterDownload.getTushu_id(),
					audioChapterDownload.getOwner_phone(),
					audioChapterDownload.getParent_id(),
					audioChapterDownload.getChapter_id());
			if (hasSaved) {
				// ORMLite update writes the row whose id equals the bean's id field, so the bean
				// must carry that id; the four key columns only decide whether update or create is
				// called.
				audioChapterDownloadDao.update(audioChapterDownload);
			} else {
				audioChapterDownloadDao.create(audioChapterDownload);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param book_mark
	 *            有声书的id
	 * @param owner_mark
	 *            有声书拥有者的id
	 * @return 按照章节排序
	 */
	public List<AudioChapterDownload> getAudioChapterList(int book_mark,
			String owner_mark) {
		// A parent_id of 0 skips the parent filter in the overload, so this returns every chapter
		// row of that book and owner.
		return getAudioChapterList(book_mark, owner_mark, 0);
	}

	/**
	 * 获得某个父节点下的子章节列表
	 * 
	 * @param book_mark
	 * @param owner_mark
	 * @param parent_id
	 *            = 0时，为全部列表 大于0时为下级列表
	 * @return 按照章节排序
	 */
	public List<AudioChapterDownload> getAudioChapterList(int book_mark,
			String owner_mark, int parent_id) {
		List<AudioChapterDownload> audioChapterDownloadList = null;
		// The outer catch of Throwable silently swallows any non-SQL error, so the method then
		// returns null instead of throwing.
		try {
			try {
				QueryBuilder<AudioChapterDownload, Integer> queryBuilder = audioChapterDownloadDao
						.queryBuilder();

				Where<AudioChapterDownload, Integer> where = queryBuilder
						.where();
				where.eq("tushu_id", book_mark);
				where.and();
				where.eq("owner_phone", owner_mark);
				if (parent_id > 0) { // 当parent_id 大于0时才按此查询
					where.and();
					where.eq("parent_id", parent_id);
				}
				// Descending by id, so the row with the highest id comes first.
				queryBuilder.orderBy("id", false);

				PreparedQuery<AudioChapterDownload> preparedQuery = queryBuilder
						.prepare();
				// On SQLException the list stays null; callers have to handle null as well as an
				// empty list.
				audioChapterDownloadList = audioChapterDownloadDao
						.query(preparedQuery);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return audioChapterDownloadList;
	}


	public AudioChapterDownload getAudioChapter(
			AudioChapterDownload audioChapterDownload) {
		// Delegates with the bean's own four key values; a parent_id or chapter_id of 0 widens the
		// match exactly as in the four-argument overload.
		return getAudioChapter(audioChapterDownload.getTushu_id(),
				audioChapterDownload.getOwner_phone(),
				audioChapterDownload.getParent_id(),
				audioChapterDownload.getChapter_id());
	}

	/**
	 * 获取某有声书下下载完成的章节
	 * 
	 * @param owner_mark
	 * @param tushu_id
	 */
	public List<AudioChapterDownload> getDoneListByBook(String owner_mark,
			int tushu_id) {
		List<AudioChapterDownload> audioChapterDownloadList = null;
		try {
			try {
				QueryBuilder<AudioChapterDownload, Integer> queryBuilder = audioChapterDownloadDao
						.queryBuilder();

				// Only rows in download_state 3 for this owner and book match; the and() calls
				// join the three eq clauses, so all must hold.
				Where<AudioChapterDownload, Integer> where = queryBuilder
						.where();
				where.eq("owner_phone", owner_mark);
				where.and();
				where.eq("download_state", 3);
				where.and();
				where.eq("tushu_id", tushu_id);

				queryBuilder.orderBy("download_state", true);

				PreparedQuery<AudioChapterDownload> preparedQuery = queryBuilder
						.prepare();
				audioChapterDownloadList = audioChapterDownloadDao
						.query(preparedQuery);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return audioChapterDownloadList;
	}

	/**
	 * 获取某有声书下下载未完成的章节
	 * 
	 * @param owner_mark
	 * @param tushu_id
	 */
	public List<AudioChapterDownload> getBookDowloadList(String owner_mark,
			String tushu_id) {
		List<AudioChapterDownload> audioChapterDownloadList = null;
		try {
			try {
				QueryBuilder<AudioChapterDownload, Integer> queryBuilder = audioChapterDownloadDao
						.queryBuilder();

				// Picks download_state 0, 1 and 2 for one book, whereas getDowloadList picks 1, 2
				// and 4 across all books.
				Where<AudioChapterDownload, Integer> where = queryBuilder
						.where();
				where.eq("owner_phone", owner_mark);
				where.and();
				where.in("download_state", Integer.valueOf(1),
						Integer.valueOf(2),
						Integer.valueOf(0));
				where.and();
				where.eq("tushu_id", tushu_id);

				// Ascending by download_state, so with the set above the state 0 rows come first,
				// then 1, then 2.
				queryBuilder.orderBy("download_state", true);

				PreparedQuery<AudioChapterDownload> preparedQuery = queryBuilder
						.prepare();
				audioChapterDownloadList = audioChapterDownloadDao
						.query(preparedQuery);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return audioChapterDownloadList;
	}

	/**
	 * 获取某用户下下载未完成的章节
	 * 
	 * @param owner_mark
	 */
	public List<AudioChapterDownload> getDowloadList(String owner_mark) {
		List<AudioChapterDownload> audioChapterDownloadList = null;
		try {
			try {
				QueryBuilder<AudioChapterDownload, Integer> queryBuilder = audioChapterDownloadDao
						.queryBuilder();

				// There is no book filter, so this returns the owner's rows from every book in
				// states 1, 2 or 4.
				Where<AudioChapterDownload, Integer> where = queryBuilder
						.where();
				where.eq("owner_phone", owner_mark);
				where.and();
				where.in("download_state", Integer.valueOf(1),
						Integer.valueOf(2),
						Integer.valueOf(4));

				// Ascending state, so state 1 rows come first and state 4 rows last.
				queryBuilder.orderBy("download_state", true);

				PreparedQuery<AudioChapterDownload> preparedQuery = queryBuilder
						.prepare();
				audioChapterDownloadList = audioChapterDownloadDao
						.query(preparedQuery);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return audioChapterDownloadList;
	}



	/**
	 * 获取听书中的一个章节
	 * 
	 * @param book_mark
	 * @param owner_mark
	 * @param parent_id
	 * @param chapter_id
	 *            主要的不同是 多了一个chapter_id
	 * @return
	 */
	public AudioChapterDownload getAudioChapter(int book_mark,
			String owner_mark, int parent_id, int chapter_id) {
		AudioChapterDownload audioChapterDownload = null;
		try {
			try {
				QueryBuilder<AudioChapterDownload, Integer> queryBuilder = audioChapterDownloadDao
						.queryBuilder();

				Where<AudioChapterDownload, Integer> where = queryBuilder
						.where();
				where.eq("tushu_id", book_mark);
				where.and();
				where.eq("owner_phone", owner_mark);
				if (parent_id > 0) { // 当parent_id 大于0时才按此查询
					where.and();
					where.eq("parent_id", parent_id);
				}
				// chapter_id is compared against the auto_id column; with both parent_id and
				// chapter_id at 0, every chapter of the book and owner matches.
				if (chapter_id > 0) {
					where.and();
					where.eq("auto_id", chapter_id);
				}
				queryBuilder.orderBy("id", false);

				PreparedQuery<AudioChapterDownload> preparedQuery = queryBuilder
						.prepare();
				// Rows arrive highest id first, so with several matches the one with the largest
				// id is returned; an empty result leaves null.
				List<AudioChapterDownload> downList = audioChapterDownloadDao
						.query(preparedQuery);
				if (downList != null && downList.size() > 0) {
					audioChapterDownload = downList.get(0);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return audioChapterDownload;
	}

	public boolean isExist(AudioChapterDownload audioChapterDownload) {
		return isExist(audioChapterDownload.getTushu_id(),
				audioChapterDownload.getOwner_phone(),
				audioChapterDownload.getParent_id(),
				audioChapterDownload.getChapter_id());
	}

	/**
	 * Unlike the lookups, all four conditions are always added, so 0 is matched literally; for
	 * example, parent_id 0 finds only rows stored with parent_id 0.
	 */
	public boolean isExist(int book_mark, String owner_mark, int parent_id,
			int chapter_id) {
		boolean returnValue = false;
		try {
			try {
				QueryBuilder<AudioChapterDownload, Integer> queryBuilder = audioChapterDownloadDao
						.queryBuilder();

				Where<AudioChapterDownload, Integer> where = queryBuilder
						.where();
				where.eq("tushu_id", book_mark);
				where.and();
				where.eq("owner_phone", owner_mark);
				where.and();
				where.eq("parent_id", parent_id);
				where.and();
				where.eq("auto_id", chapter_id);
				queryBuilder.orderBy("id", false);

				PreparedQuery<AudioChapterDownload> preparedQuery = queryBuilder
						.prepare();
				// True when at least one row matches, including when several duplicate rows share
				// the same key.
				int size = audioChapterDownloadDao.query(preparedQuery).size();
				returnValue = size > 0;
			} catch (SQLException e) {
				e.printStackTrace();
				// A SQLException yields false, the same answer as "not saved", and the outer catch
				// keeps false for any other error.
				returnValue = false;
			}
		} catch (Throwable e) {
		}
		return returnValue;
	}

	public boolean deleteChapter(AudioChapterDownload audioChapterDownload) {
		return deleteChapter(audioChapterDownload.getTushu_id(),
				audioChapterDownload.getOwner_phone(),
				audioChapterDownload.getParent_id(),
				audioChapterDownload.getChapter_id());
	}

	public boolean deleteChaptersByAudioBook(AudioBookDownload audioBookDownload) {
		// Zeros for parent_id and chapter_id skip both optional filters in deleteChapter, so every
		// chapter row of that book and owner is removed.
		return deleteChapter(audioBookDownload.getTushu_id(), audioBookDownload.getOwner_phone(), 0, 0);
	}

	public boolean deleteChapters(int book_mark, String owner_mark) {
		return deleteChapter(book_mark, owner_mark, 0, 0);
	}

	/**
	 * 删除某个用户下，某本听书下已经下载完成的章节
	 * @param owner_mark 用户
	 * @param tushu_id 听书id
	 */
	public boolean clearDoneChapterByUser(String owner_mark, int tushu_id) {
		boolean returnValue = false;
		try {
			try {
				DeleteBuilder<AudioChapterDownload, Integer> deleteBuilder = audioChapterDownloadDao
						.deleteBuilder();

				// Deletes only state 3 rows of this owner and book; the book id is compared as its
				// decimal string, so 12 becomes "12".
				Where<AudioChapterDownload, Integer> where = deleteBuilder.where();
				where.eq("owner_phone", owner_mark);
				where.and();
				where.eq("tushu_id", ""+tushu_id);
				where.and();
				where.eq("download_state", 3);

				PreparedDelete<AudioChapterDownload> preparedDelte = deleteBuilder
						.prepare();
				int size = audioChapterDownloadDao.delete(preparedDelte);
				// True only when at least one row was deleted; deleting nothing also gives false,
				// the same as a failure.
				returnValue = size > 0;
			} catch (SQLException e) {
				e.printStackTrace();
				returnValue = false;
			}
		} catch (Throwable e) {
		}
		return returnValue;
	}

	/**
	 * 清除某个用户下未下载完成的听书章节
	 */
	public boolean clearDownloadChapterByUser(String owner_mark) {
		boolean returnValue = false;
		try {
			try {
				DeleteBuilder<AudioChapterDownload, Integer> deleteBuilder = audioChapterDownloadDao
						.deleteBuilder();

				// Removes rows in states 1, 2 and 4 across all of the owner's books, the same set
				// getDowloadList reads; rows in states 0 and 3 stay.
				Where<AudioChapterDownload, Integer> where = deleteBuilder.where();
				where.eq("owner_phone", owner_mark);
				where.and();
				where.in("download_state", Integer.valueOf(4), Integer.valueOf(2), Integer.valueOf(1));

				PreparedDelete<AudioChapterDownload> preparedDelte = deleteBuilder
						.prepare();
				int size = audioChapterDownloadDao.delete(preparedDelte);
				returnValue = size > 0;
			} catch (SQLException e) {
				e.printStackTrace();
				returnValue = false;
			}
		} catch (Throwable e) {
		}
		return returnValue;
	}

	public boolean deleteChapter(int book_mark, String owner_mark,
			int parent_id, int chapter_id) {
		boolean returnValue = false;
		try {
			try {
				DeleteBuilder<AudioChapterDownload, Integer> deleteBuilder = audioChapterDownloadDao
						.deleteBuilder();

				Where<AudioChapterDownload, Integer> where = deleteBuilder
						.where();
				where.eq("tushu_id", book_mark);
				where.and();
				where.eq("owner_phone", owner_mark);

				// Each positive id narrows the delete, and a value of 0 or less leaves that column
				// unfiltered; for example, (7, owner, 0, 15) deletes the book 7 rows with auto_id
				// 15 under any parent.
				if (chapter_id > 0) {
					where.and();
					where.eq("auto_id", chapter_id);
				}
				if (parent_id > 0) {
					where.and();
					where.eq("parent_id", parent_id);
				}

				PreparedDelete<AudioChapterDownload> preparedDelte = deleteBuilder
						.prepare();
				int size = audioChapterDownloadDao.delete(preparedDelte);
				returnValue = size > 0;
			} catch (SQLException e) {
				e.printStackTrace();
				returnValue = false;
			}
		} catch (Throwable e) {
		}
		return returnValue;
	}

}
