/*
 * Sets up and tears down the ActiveAndroid database that the DAO classes query, using a database
 * name chosen at call time.
 */
package com.cysaro.edu.dao;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.cysaro.util.StringUtil;

public  class DBDao {
	/**
	 * 按数据库名初始化数据库，库名为空时不做处理
	 * 
	 * @param c
	 * @param dbname
	 */
	public static void initDB(Context c,String dbname) {
		if (!StringUtil.isBlank(dbname)) {
			Configuration conf = new Configuration.Builder(c)
					.setDatabaseName(dbname).create();
			ActiveAndroid.initialize(conf);
		}
	    
	}
	
	/**
	 * Disposes the ActiveAndroid instance and only prints any exception, so a failed dispose does
	 * not interrupt the caller.
	 */
	public static void clearDB(){
		try {
			ActiveAndroid.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
