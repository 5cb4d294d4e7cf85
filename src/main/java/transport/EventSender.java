package transport;

import api.TransportCallback;

import runtime.EventInternal;
import runtime.TransportContext;

/**
 * EventSender sends a event with its context to upload to the backend.
 */
public interface EventSender {
    /**
     * Sends a event to the backend defined by {@param transportContext}
     *
     * @param transportContext a context with information to selecting appropriate backend
     *                         implementation to use
     * @param event            actual event to transport
     * @param callback         will be triggered when the job has finished.
     */
    void send(TransportContext transportContext, EventInternal event, TransportCallback callback);
}
