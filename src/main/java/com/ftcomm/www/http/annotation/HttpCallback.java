/*
 * Marks the parameter that receives a proxied call's response; kept at runtime so FtRetrofit finds
 * it by reflection.
 */
package com.ftcomm.www.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The argument (an IFtHttpCallBack) receives the response. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface HttpCallback {
    /**
     * Has no default, so each use must give one, but FtRetrofit matches only the annotation's type
     * and never reads it.
     */
    String value();
}
