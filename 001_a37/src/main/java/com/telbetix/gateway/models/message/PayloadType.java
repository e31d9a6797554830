package com.telbetix.gateway.models.message;

public enum PayloadType {
    EVT, NOT, FUN, K10, MAP, TXT
}
