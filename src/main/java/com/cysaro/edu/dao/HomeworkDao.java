/*
 * Fetches a BookEntity by its ISBN column; both methods run the same query and return the first
 * matching book, or null when none matches.
 */
package com.cysaro.edu.dao;

import com.activeandroid.query.Select;
import com.cysaro.edu.model.BookEntity;

public class HomeworkDao {
	/**
	 * 按照ISBN码查询对应的书籍详情
	 * 
	 * @param isbn
	 */
	public static BookEntity getBookByIsbn(String isbn) {
		return new Select().from(BookEntity.class).where("ISBN = ?", isbn)
				.executeSingle();
	}
	
	/**
	 *根据isbn码取得书本封面
	 */
	public static BookEntity getHomeWorkCoverByIsbn(String isbn){
		return new Select().from(BookEntity.class)
				.where("ISBN=?", isbn).executeSingle();
	}

}
