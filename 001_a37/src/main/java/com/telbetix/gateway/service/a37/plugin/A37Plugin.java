package com.telbetix.gateway.service.a37.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifier to be used in plugins implementation.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface A37Plugin {

}
