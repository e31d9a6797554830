package com.telbetix.gateway.models.iotpsi;

/**
 * Conf table of a sub's message, shaped as the sub conf.
 */
public class IotspiSubMessageImpl extends IotspiSubConfImpl {
}
