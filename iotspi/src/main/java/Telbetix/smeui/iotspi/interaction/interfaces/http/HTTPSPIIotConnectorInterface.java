/*
 * Extends the connector contract for plugins that also answer HTTP requests through the servlet
 * API.
 */
package Telbetix.smeui.iotspi.interaction.interfaces.http;

import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A connector plugin that also serves HTTP requests.
 */
public interface HTTPSPIIotConnectorInterface extends SPIIoTConnectorInterface {
    /**
     * Writes the reply directly into the servlet response rather than returning it.
     */
    void manageRequest(HttpServletRequest request, HttpServletResponse response);
}
