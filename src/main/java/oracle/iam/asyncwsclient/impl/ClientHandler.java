/*
 * JAX-WS SOAP handler that logs traffic. Only when the callback debug level is enabled, it writes
 * the whole message into a byte buffer and logs it with the outbound flag. It never changes the
 * message and always returns true, so the chain goes on. Faults go through the same path.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.ByteArrayOutputStream;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.iam.callbacks.common.CallbackHelper;
import oracle.iam.callbacks.common.CallbackLogger;

/**
 * Logs each SOAP message of a callback port, with its direction, at the callback debug level.
 */
public class ClientHandler implements SOAPHandler<SOAPMessageContext> {

    /**
     * Null here means the handler claims no SOAP headers as understood.
     */
    public Set<QName> getHeaders() {
        return null;
    }

    public boolean handleMessage(SOAPMessageContext context) {
        // Checking the level first avoids serializing every message when debug logging is off.
        if (CallbackLogger.LOGGER.isLoggable(CallbackHelper.CALLBACK_DEBUG_LEVEL)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                context.getMessage().writeTo(out);
            } catch (Exception e) {
                CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, e.getMessage(), e);
            }
            // The flag is true for a message being sent and false for one received. {1} prints the
            // buffer through toString, decoding its bytes in the platform charset.
            Object[] params = {context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY), out};
            CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "outbound={0} {1}", params);
        }
        return true;
    }

    public boolean handleFault(SOAPMessageContext context) {
        // Faults are logged exactly like normal messages.
        return handleMessage(context);
    }

    public void close(MessageContext context) {
    }
}
