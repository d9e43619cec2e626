/*
 * ActiveAndroid row in ChildrenEvaluateTbl holding an evaluateId with a flag and a name.
 */
package com.cysaro.edu.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ChildrenEvaluateTbl")
public class ChildrenEvaluateEntity extends Model{
         @Column(name = "evaluateId")
         public String evaluateId;
         @Column(name = "flag")
         public  String flag;
         @Column(name = "name")
         public  String name;
         
         
         
      
}
