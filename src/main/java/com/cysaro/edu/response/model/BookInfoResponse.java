package com.cysaro.edu.response.model;

/**
 * 作业本信息
 */
public class BookInfoResponse {
	private String userName;
	private int answerCount;
	private String bookName;
	private String bookId;

	public BookInfoResponse() {
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
}
