/*
 * ActiveAndroid row in ChildrenDetailTbl holding a contact's details with green, yellow and red
 * counts and their unread counterparts.
 */
package com.cysaro.edu.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "ChildrenDetailTbl")
public class ChildrenDetailEntity extends Model{
	    @Column(name = "contactId")
        public String contactId;
         /**
          * Several field names differ from their column names only in case, so query strings must
          * name the column, for example greenCount rather than greencount.
          */
         @Column(name = "greenCount")
         public int greencount;
         @Column(name = "yellowCount")
         public int yellowcount;
         @Column(name = "redCount")
         public int redcount;
         @Column(name = "unreadgreencount")
         public int unreadgreencount;
         @Column(name = "unreadyellowcount")
         public int unreadyellowcount;
         @Column(name = "unreadredcount")
         public int unreadredcount;
         @Column(name = "model")
         public String model;
         @Column(name = "modelcount")
         public int modelcount;
         @Column(name = "name")
         public String name;
         @Column(name = "head")
         public String head;
         @Column(name = "ismycontact")
         public int ismycontact;
         @Column(name = "isbadgecontact")
         public int isbadgecontact;
         @Column(name = "role")
         public String role;
         @Column(name = "extra")
         public String extra;
         @Column(name = "telno")
         public String telno;
         @Column(name = "groupId")
         public String groupId;
         /**
          * isperson is a double here, while ContactEntity and GroupEntity hold it as an int.
          */
         @Column(name = "isperson")
         public double isperson;
         @Column(name="md5Code")
         public String md5Code;
         @Column(name="recievedAt")
         public Date recievedAt;
     	
}
