/*
 * ActiveAndroid row in BadgeTbl holding a badge's id, count, name and img value.
 */
package com.cysaro.edu.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "BadgeTbl")
public class BadgeEntity extends Model{
         @Column(name = "badgeId")
         public String badgeId;
         @Column(name = "count")
         public int count;
         @Column(name = "name")
         public String name;
         @Column(name = "img")
         public String img;
}
