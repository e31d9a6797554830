/*
 * Exposes REST endpoints under "services" that hand each request to the injected A37PluginWrapper.
 * One GET builds and queues a sample event, and one POST feeds a deserialized event into the same
 * path that plugin events take. The rcvevt endpoints pass the raw servlet request and response to
 * the wrapper's HTTP plugin for both GET and POST.
 */
package com.telbetix.gateway.service.a37.api;

import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;

import com.telbetix.gateway.commons.api.AbstractResource;
import com.telbetix.gateway.service.a37.plugin.A37PluginWrapper;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("services")
public class GtwServiceA37Resource extends AbstractResource {
    @Inject
    A37PluginWrapper pluginWrapper;

    /**
     * This method simulate a incoming A37 event
     *
     * @return the Response
     */
    @Path("/simulatefire")
    @GET
    public Response fireEvent() {
        // The wrapper builds the event from the default values of the plugin's first sub and
        // queues it like a real event.
        pluginWrapper.simulateFire();
        return Response.ok().build();
    }

    /**
     * This method sends an incoming A37 event to the wrapper
     *
     * @param event the IoTEvent
     * @return the Response
     */
    @Path("/sendevt")
    @POST
    public Response sendevt(SPIIoTEventInterface event) {
        // This is the same method CDI calls for observed events, so a posted event is turned into
        // a GtwMessage and saved by the queue service.
        pluginWrapper.fieldEventPerformed(event);
        return Response.ok().build();
    }

    @Path("/rcvevt")
    @POST
    public void receiveEventPost(@Context HttpServletRequest request, @Context HttpServletResponse response)
            throws Exception {
        manageHttpEvent(request, response);
    }

    @Path("/rcvevt")
    @GET
    public void receiveEventGet(@Context HttpServletRequest request, @Context HttpServletResponse response)
            throws Exception {
        manageHttpEvent(request, response);
    }

    /**
     * Both HTTP verbs share this method. The boolean from sendHttpRequest is not checked, so when
     * no HTTP plugin was selected, the response is flushed without any content written by this
     * code.
     */
    private void manageHttpEvent(HttpServletRequest request, HttpServletResponse response) throws IOException {
        pluginWrapper.sendHttpRequest(request, response);
        // flushBuffer commits the status, headers and any buffered body to the client.
        response.flushBuffer();
    }
}
