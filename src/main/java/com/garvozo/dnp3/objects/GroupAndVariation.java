/*
 * Type annotation kept at runtime, so a class's group and variation numbers can be read by
 * reflection.
 */
package com.garvozo.dnp3.objects;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface GroupAndVariation {

    int group();
    
    int variation();

}
