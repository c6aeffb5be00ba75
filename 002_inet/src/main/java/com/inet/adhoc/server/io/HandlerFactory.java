package com.inet.adhoc.server.io;

import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.handler.EngineProvider;

import java.io.Serializable;

/**
 * Factory interface for request handlers.
 */
public interface HandlerFactory extends Serializable {

    /**
     * Creates a request handler for the given command.
     *
     * @param data the data holder
     * @param command the invoked command
     * @param sessionProvider the engine provider
     * @param partOfHistory true if the command takes place in an undo / redo operation
     * @return a request handler
     */
    RequestHandler createHandler( RenderData2 data, ServerCommand command, EngineProvider sessionProvider, boolean partOfHistory );

}
