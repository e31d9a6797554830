package com.telbetix.gateway.commons.api;

/**
 * Base of the gateway's JAX-RS resources.
 */
public abstract class AbstractResource {
}
