/*
 * Tests of the agent's jobs: premain registers the bean on the platform MBean server, and each
 * test reads it through an MXBean proxy on the registered name, as a JMX client does. Surefire
 * starts the tests in target/atom, their PWD, so the views/ files the cluster test writes stay there.
 */
package com.alvero.boomi.agent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.lang3.NotImplementedException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checks the agent by loading it once and then reading its bean through an MXBean proxy on the
 * registered name, as a JMX client would. loadAgent attaches a handler that copies each log
 * message into a shared list, then calls premain. The tests then check the server, the proxy and
 * that list. The static fields are shared by every test, and the list is never cleared.
 */
class BoomiJMXAgentTest {

    private static final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    private static final List<String> logged = new ArrayList<>();
    private static ObjectName name;
    private static IBoomiJMXBean bean;

    @BeforeAll
    static void loadAgent() throws Exception {
        // The handler must be in place before premain runs, or the registration message checked by
        // the first test would never reach the list.
        Logger.getLogger(BoomiJMXAgent.class.getName()).addHandler(new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        BoomiJMXAgent.premain(null, null);
        name = new ObjectName("com.alvero.boomi.agent:type=MQABoomiSvc");
        bean = JMX.newMXBeanProxy(server, name, IBoomiJMXBean.class);
    }

    @Test
    void premainRegistersTheBeanThatAnswersVersion() {
        assertTrue(server.isRegistered(name));
        assertTrue(logged.contains("MQA Boomi JMX Bean Registered Successfully, and listening"));
        assertEquals("Boomi JMX Agent 01.00.00", bean.getVersion());
    }

    @Test
    void secondRegistrationLogsTheTakenNameAndKeepsTheBean() {
        BoomiJMXAgent.registerMBean();
        // Only the newest message is read, since the list also holds earlier tests' lines; the
        // registerMBean call just above is expected to have logged it.
        assertTrue(logged.get(logged.size() - 1).contains("already existed as an MBean"));
        assertTrue(server.isRegistered(name));
    }

    @Test
    void hardwareUsedIsTotalLessFree() {
        Map<String, Long> metrics = bean.getHardwareMetrics();
        // The tolerance is 1 GiB (1 << 30 bytes), because free space on the drive can change
        // between the separate reads of total, free and used.
        long drift = 1L << 30;
        assertEquals(metrics.get("DRIVE_TOTAL/") - metrics.get("DRIVE_FREE/"), metrics.get("DRIVE_USED/"), drift);
        assertTrue(metrics.get("USED_MEM") <= metrics.get("TOTAL_MEM"));
    }

    @Test
    void environmentIsTheProcessEnvironment() {
        assertEquals(System.getenv(), bean.getEnvironment());
    }

    @Test
    void clusterStatusReadsFreshNodesOnly() throws Exception {
        String atom = System.getenv("PWD");
        File views = new File(atom, "views");
        views.mkdirs();
        Files.writeString(new File(views, "n1.dat").toPath(), "node one");
        File old = new File(views, "n2.dat");
        Files.writeString(old.toPath(), "node two");
        // This file is backdated 15 minutes, so its node is expected to report "No Update" instead
        // of its contents.
        old.setLastModified(System.currentTimeMillis() - 15 * 60 * 1000);
        // A node with no file is expected under its absolute file path with a null value, while
        // fresh and stale nodes keep their bare names as keys.
        String missing = new File(views, "n3.dat").getAbsolutePath();

        Map<String, String> status = bean.getClusterStatus(List.of("n1", "n2", "n3", "../x"));
        assertEquals(atom, status.get("ATOM_PATH"));
        assertEquals(views.getPath(), status.get("VIEWS_PATH"));
        assertEquals("node one", status.get("n1"));
        assertEquals("No Update", status.get("n2"));
        assertTrue(status.containsKey(missing) && status.get(missing) == null);
        // A name that climbs out of views/ is expected to stay under its own key with a null
        // value, not to be read.
        assertTrue(status.containsKey("../x") && status.get("../x") == null);
    }

    @Test
    void upgradeIsNotImplemented() {
        assertThrows(NotImplementedException.class, () -> bean.upgrade(true));
    }
}
