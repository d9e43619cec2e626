/*
 * ActiveAndroid row in BookTbl holding a book id, an ISBN and the string columns bids, maxye and
 * minye.
 */
package com.cysaro.edu.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "BookTbl")
public class BookEntity extends Model{
	
         @Column(name = "bookId")
         public String bookId;  
         @Column(name = "bids")
         public String bids;  
         @Column(name = "ISBN")
         public String ISBN;
         @Column(name = "maxye")
         public String maxye;
         @Column(name = "minye")
         public String minye;
         
}
