/*
 * ActiveAndroid row in GroupTbl for one group, whose members are ContactTbl rows linked by
 * groupId. The constructor fixes isperson at 2.
 */
package com.cysaro.edu.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "GroupTbl")
public class GroupEntity extends Model{
         @Column(name = "groupId")
         public String groupId;
         @Column(name = "name")
         public String name;
         @Column(name = "head")
         public String head;
         @Column(name = "groupType")
         public String groupType;
         @Column(name = "attribute")
         public String attribute;
         @Column(name = "personcount")
         public int personcount;
         @Column(name = "createdAt")
         public Date createdAt;
         @Column(name = "isperson")
		public final int isperson;
     	/**
     	 * Has no Column annotation, so the list is not stored, and items() does not fill it.
     	 */
     	public List<ContactEntity> contacts=new ArrayList<ContactEntity>();
         
     	public GroupEntity(){
     		isperson=2;
     	}
         
     	/**
     	 * Runs a fresh query on each call and returns the contacts whose groupId equals this
     	 * group's.
     	 */
     	public List<ContactEntity> items() {
			return new Select().from(ContactEntity.class).where("groupId = ?", groupId).execute();
    }
     	
     	
     	
         
         
      
}
