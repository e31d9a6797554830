package com.telbetix.gateway.models.microservice;

/**
 * An invoke request that the microservice cannot answer.
 */
public class InvokeException extends Exception {
    private static final long serialVersionUID = 1L;
}
