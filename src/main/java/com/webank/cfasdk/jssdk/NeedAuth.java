/*
 * Runtime-visible marker read by reflection in WebViewMethodService to decide whether a
 * WebViewMethodMap handler must pass the token and server permission checks before it runs.
 */
package com.webank.cfasdk.jssdk;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解用于标记JsSDK是否需要鉴权{@link WebViewMethodService}
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NeedAuth {

    boolean value() default true;
}
