package com.telbetix.gateway.models.config;

/**
 * Conf table of the message of a sub, shaped as the sub conf.
 */
public class SubMessage extends SubConf {
}
