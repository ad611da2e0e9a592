/*
 * Stores books and their chapters in the local database, and reads them back, through one shared
 * instance that owns a BookInfoDao and a BookChapterDao. On write, a book's two-level chapter tree
 * (top-level chapters, each with a sub_data list) is stored as flat chapter rows, with is_leaf
 * marking the level. On read, the tree is rebuilt by first querying a book's first-level chapters
 * and then, for each one, querying its children with the book id and that chapter's auto_id.
 * Callers go through getInstance and never build the DAOs themselves.
 */
package com.dalsaza.project.db.server;

import com.dalsaza.project.db.BookChapterDao;
import com.dalsaza.project.db.BookInfoDao;
import com.dalsaza.project.entity.BookBean;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookInfoBean;

import java.util.ArrayList;
import java.util.List;

public class BookServer {
	/**
	 * The one shared instance; getInstance creates it on its first call and returns it on every
	 * later call.
	 */
	private static BookServer bookServer = null;
	private BookInfoDao bookDao = null;
	private BookChapterDao chapterDao = null;

	/**
	 * Private, so the only way to get an instance is getInstance; both DAOs are created once here
	 * and reused by every method.
	 */
	private BookServer() {
		bookDao = new BookInfoDao();
		chapterDao = new BookChapterDao();
	}

	public static BookServer getInstance() {
		if (bookServer == null) {
			bookServer = new BookServer();
		}
		return bookServer;
	}

	/**
	 * 向本地数据库中插入一条完整的BookBean
	 * 
	 * @param book
	 */
	public void addAllBookInfo(BookBean book) {
		// The book info row is written before any chapter rows.
		bookDao.addBookInfo(book.getInfo());
		if (book.getChapter_list() != null) {
			for (BookChaptersBean chapter : book.getChapter_list()) {
				// Top-level chapters are stored with is_leaf 0 and their sub_data children with
				// is_leaf 1, which turns the tree into flat rows. Only these two levels are
				// walked, so a sub_data list on a subchapter is not stored.
				chapter.setIs_leaf(0);
				chapterDao.addChapter(chapter);
				if (chapter.getSub_data() != null) {
					for (BookChaptersBean subChapter : chapter.getSub_data()) {
						subChapter.setIs_leaf(1);
						chapterDao.addChapter(subChapter);
					}
				}
			}
		}
	}

	/**
	 * 向本地数据库中插入一条书籍信息
	 * 
	 * @param info
	 */
	public void addBookInfo(BookInfoBean info) {
		bookDao.addBookInfo(info);
	}

	/**
	 * 向本地数据库中插入一条章节信息
	 * 
	 * @param chapterBean
	 */
	public void addChapter(BookChaptersBean chapterBean) {
		chapterDao.addChapter(chapterBean);
	}

	/**
	 * 查询全部本地数据库中的书籍
	 * 
	 * @return
	 */
	public List<BookInfoBean> queryBooks() {
		return bookDao.queryAll();
	}

	public BookChaptersBean queryChaptersByTushuIdAndAutoId(int tushu_id,
			int auto_id) {
		// Returns the first row the DAO gives back, or null when the DAO returns null or an empty
		// list.
		List<BookChaptersBean> tmpChapters = chapterDao
				.queryChaptersByTushuIdAndAutoId(tushu_id, auto_id);

		if (tmpChapters != null && tmpChapters.size() > 0) {
			return tmpChapters.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 查询某本书全部的章节
	 * 
	 * @param tushu_id
	 * @return
	 */
	public List<BookChaptersBean> queryChaptersByTushuId(int tushu_id) {
		// Collects the children of every first-level chapter, in DAO order, into one flat list
		// that leaves out the first-level rows themselves. For example, chapters A (children a1,
		// a2) and B (child b1) give [a1, a2, b1]. The result is an empty list, not null, when
		// there are no first-level chapters.
		List<BookChaptersBean> canUseChapters = new ArrayList<BookChaptersBean>();
		List<BookChaptersBean> firstChapters = chapterDao
				.queryFirstChaptersByTushuId(tushu_id);
		if (firstChapters != null) {
			for (BookChaptersBean firstChapter : firstChapters) {
				List<BookChaptersBean> canUseTmpChapters = chapterDao
						.queryChaptersByTushuId(firstChapter.getTushu_id(),
								firstChapter.getAuto_id());
				canUseChapters.addAll(canUseTmpChapters);
			}
		}
		return canUseChapters;
	}

	/**
	 * Private helper that passes its three arguments to the DAO in the same order.
	 */
	private List<BookChaptersBean> queryChapterByTushuIdAndParendId(
			int tushu_id, int parent_id, int auto_id) {
		return chapterDao.queryChapterByTushuIdAndParendId(tushu_id, parent_id,
				auto_id);
	}

	/**
	 * 查询指定查询book_id的一本书
	 * 
	 * @param book_id
	 * @return
	 */
	public BookInfoBean queryBookInfoBeanByTushuid(int book_id) {
		return bookDao.queryBoookByTushuId(book_id);
	}

	/**
	 * 查询指定的一本书
	 * 
	 * @param tushu_id
	 * @return
	 */
	public BookBean queryBookByTushuId(int tushu_id) {
		BookBean book = null;
		// Returns null when no info row exists for this id. Otherwise the BookBean holds the
		// first-level chapters, each given its children as sub_data, which is the same shape
		// addAllBookInfo takes apart.
		BookInfoBean info = bookDao.queryBoookByTushuId(tushu_id);
		if (info != null) {
			book = new BookBean();
			book.setInfo(info);
			List<BookChaptersBean> firsts = chapterDao
					.queryFirstChaptersByTushuId(tushu_id);
			for (BookChaptersBean firstChapter : firsts) {
				// Children are fetched with the book id passed in here together with this
				// first-level chapter's auto_id.
				List<BookChaptersBean> second = chapterDao
						.queryChaptersByTushuId(tushu_id,
								firstChapter.getAuto_id());
				firstChapter.setSub_data(second);
			}
			book.setChapter_list(firsts);
		}
		return book;
	}
}
