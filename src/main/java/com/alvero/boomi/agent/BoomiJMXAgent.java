/*
 * Registers one MQABoomiJMXBean instance with the JVM's platform MBean server when the JVM starts
 * with this class as a Java agent. premain only delegates to registerMBean, which can also be
 * called on its own. Every failure is logged and swallowed, so a registration error never stops
 * the host application from starting.
 */
package com.alvero.boomi.agent;

import com.alvero.boomi.agent.impl.MQABoomiJMXBean;
import com.alvero.boomi.core.AgentLogger;

import java.lang.instrument.Instrumentation;
import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public class BoomiJMXAgent {

    /**
     * JMX ObjectName in domain:key=value form; if it cannot be parsed, the
     * MalformedObjectNameException branch logs it.
     */
    private static final String cMBEAN_NAME = "com.alvero.boomi.agent:type=MQABoomiSvc";
    private static final String cMBEAN_DESCRIPTION = "MQA Boomi JMX Bean";
    private final static AgentLogger log = AgentLogger.getLogger(BoomiJMXAgent.class);

    /**
     * The JVM calls this before main when the class is loaded with -javaagent; agentArgs and inst
     * are ignored.
     */
    public static void premain(String agentArgs, Instrumentation inst) {
        registerMBean();
    }

    /**
     * The name can hold only one bean, so a second call finds it taken, ends in the
     * InstanceAlreadyExistsException branch and logs instead of throwing.
     */
    public static void registerMBean() {

        log.info("Attempting to Register MQA JMX Bean..."  );

        try {
            ObjectName name = new ObjectName(cMBEAN_NAME );

            // Create the MQA Boomi MBean
            MQABoomiJMXBean mJMXBean = MQABoomiJMXBean.class.newInstance();

            // Register it with the platform MBeanServer
            ManagementFactory.getPlatformMBeanServer().registerMBean(mJMXBean, name);

            log.info("MQA Boomi JMX Bean Registered Successfully, and listening" );

        } catch (InstantiationException e) {
            log.error("Unable to instantiate" + cMBEAN_NAME, e );
        } catch (IllegalAccessException e) {
            log.error("Illegal Access trying to instantiate " + cMBEAN_NAME, e);
        } catch (MalformedObjectNameException e) {
            log.error("JMX Bean " + cMBEAN_NAME + " is a bad ObjectName ", e );
        } catch (InstanceAlreadyExistsException e) {
            log.error("JMX Bean " + cMBEAN_NAME + " already existed as an MBean", e);
        } catch (MBeanRegistrationException e) {
            log.error("JMX Bean Error trying to register " + cMBEAN_NAME, e);
        } catch (NotCompliantMBeanException e) {
            log.error("JMX Bean Error " + cMBEAN_NAME + " is not compliant", e);
        } catch (Exception e) {
            log.error("JMX General Error " + cMBEAN_NAME, e);
        }
    }
}
