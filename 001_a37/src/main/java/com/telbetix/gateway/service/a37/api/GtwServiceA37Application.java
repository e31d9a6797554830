package com.telbetix.gateway.service.a37.api;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * Publishes the service's JAX-RS resources at the root of the web application.
 */
@ApplicationPath("/")
public class GtwServiceA37Application extends Application {
}
