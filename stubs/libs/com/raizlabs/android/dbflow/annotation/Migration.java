// Stand-in for DBFlow 3's Migration annotation (decorative: no annotation processor reads it).
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface Migration {
    int version();

    Class<?> database();
}
