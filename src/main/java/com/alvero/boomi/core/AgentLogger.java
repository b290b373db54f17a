/*
 * The agent's logger: hands info lines and error lines with their exception on to
 * java.util.logging, so they reach the host JVM's log (stderr by default).
 */
package com.alvero.boomi.core;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentLogger {

    private final Logger log;

    private AgentLogger(Logger log) {
        this.log = log;
    }

    public static AgentLogger getLogger(Class<?> owner) {
        return new AgentLogger(Logger.getLogger(owner.getName()));
    }

    public void info(String message) {
        log.info(message);
    }

    public void error(String message, Throwable cause) {
        log.log(Level.SEVERE, message, cause);
    }
}
