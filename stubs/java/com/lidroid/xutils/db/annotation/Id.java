/*
 * Stand-in for xUtils 2.6's @Id annotation: marks the primary-key field of an entity. Without it
 * the field named "id" or "_id" is the key; an int or long key is filled in by SQLite.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
