package com.telbetix.gateway.service.a37.api;

import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Consumes;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

/**
 * Reads a JSON request body as an SPIIoTEvent wherever an SPIIoTEventInterface is expected.
 */
@Provider
@Consumes(MediaType.APPLICATION_JSON)
public class SPIIoTEventReader implements MessageBodyReader<SPIIoTEventInterface> {
    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return type == SPIIoTEventInterface.class;
    }

    @Override
    public SPIIoTEventInterface readFrom(Class<SPIIoTEventInterface> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) {
        return new Gson().fromJson(new InputStreamReader(entityStream, StandardCharsets.UTF_8), SPIIoTEvent.class);
    }
}
