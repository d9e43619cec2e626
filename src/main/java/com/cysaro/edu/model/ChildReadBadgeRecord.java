/*
 * ActiveAndroid row in ChildrenReadBadgeTbl linking a childId to a fileId, with an integer read
 * value, a flag and a name.
 */
package com.cysaro.edu.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ChildrenReadBadgeTbl")
public class ChildReadBadgeRecord extends Model{
         @Column(name = "childId")
         public String childId;
         @Column(name = "read")
         public int read;
         @Column(name = "fileId")
         public  String fileId;
         @Column(name = "flag")
         public  String flag;
         @Column(name = "name")
         public  String name;
         
         
         
      
}
