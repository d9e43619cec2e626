/*
 * ActiveAndroid row in ContactTbl for one contact, tied to a group by groupId and carrying role
 * and type codes. The constructor fixes isperson at 1, while GroupEntity uses 2.
 */
package com.cysaro.edu.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "ContactTbl")
public class ContactEntity extends Model{
         @Column(name = "contactId")
         public String contactId;
         @Column(name = "name")
         public String name;
         @Column(name = "namepinin")
         public String namepinin;
         @Column(name = "head")
         public String head;
         @Column(name = "ismycontact")
         public int ismycontact;
         @Column(name = "groupType")
         public String groupType;
         @Column(name = "telno")
         public String telno;
         @Column(name = "role")
         public String role;
         @Column(name = "groupId")
         public String groupId;
         @Column(name="md5Code")
         public String md5Code;
         @Column(name="recievedAt")
         public Date recievedAt;
         @Column(name="parentid")
         public String parentid;
         @Column(name="parentname")
         public String parentname;
         @Column(name="isperson")
		public final int isperson;
         
         
         /**
          * These constants are public static but not final, so any code can reassign them.
          */
         public static int TYPE_MY_CONTACT=0;
         public static int TYPE_BADGE_COMNTACT=1;
         /**
          * Role codes are strings, matching the String role column.
          */
         public static String ROLE_TEACHER="012";
         public static String ROLE_PARENT="010";
         public static String ROLE_STUDENTS="011";
         public ContactEntity(){
        	 isperson=1;
         }
      
}
