/*
 * Answers the agent bean's operations by reading live JVM and host state on each call, keeping no
 * state between calls. Disk figures come from the file-system roots and memory figures from
 * Runtime. The environment comes straight from System.getenv. Cluster status comes from per-node
 * .dat files in a views directory beside the process's working directory.
 */
package com.alvero.boomi.agent.impl;

import com.alvero.boomi.agent.IBoomiJMXBean;
import com.alvero.contracts.core.MQAConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.monitor.FileEntry;
import org.apache.commons.lang3.NotImplementedException;

public class MQABoomiJMXBean implements IBoomiJMXBean {

    private static final String VERSION = "01.00.00" ;

    @Override
    public String getVersion() {

        return MQAConstants.getProductInfo("Boomi JMX Agent", VERSION);
    }

    @Override
    public Map<String, Long> getHardwareMetrics() {
        HashMap<String, Long> returnMap = new HashMap<>();

        File[] drives = File.listRoots();
        if (drives != null && drives.length > 0) {
            for (File aDrive : drives) {

                // Each key ends with the root's path, so a Unix host with the single root / gets
                // DRIVE_USED/, DRIVE_FREE/ and DRIVE_TOTAL/, all in bytes.
                returnMap.put("DRIVE_USED" + aDrive.getPath(), aDrive.getTotalSpace() - aDrive.getFreeSpace());
                returnMap.put("DRIVE_FREE" + aDrive.getPath(), aDrive.getFreeSpace());
                returnMap.put("DRIVE_TOTAL" + aDrive.getPath(), aDrive.getTotalSpace());
            }
        }
        // Memory values are bytes for this JVM alone, sampled at call time.
        Runtime runtime = Runtime.getRuntime();
        returnMap.put("TOTAL_MEM", runtime.totalMemory());
        returnMap.put("FREE_MEM", runtime.freeMemory());
        returnMap.put("USED_MEM", runtime.totalMemory() - runtime.freeMemory());

        return returnMap;
    }

    @Override
    public Map<String, String> getEnvironment() {
        return System.getenv() ;
    }

    @Override
    public Map<String,String> getClusterStatus(List<String> fileNames) {

        Map<String,String> returnFiles = new HashMap<String,String>() ;
        // PWD is a shell variable; if it is absent, atomPath is null and views resolves against
        // the process working directory.
        String atomPath = System.getenv("PWD");
        String viewsDir = new File(atomPath, "views").getPath();
        returnFiles.put("ATOM_PATH", atomPath);
        returnFiles.put("VIEWS_PATH", viewsDir);

        // Node files not modified within the last 10 minutes are reported as stale
        Date checkDate = Date.from(LocalDateTime.now(ZoneOffset.UTC).minusMinutes(10L).toInstant(ZoneOffset.UTC));
        // Each name maps to the file's text, to No Update, or to null, all in the same map that
        // holds ATOM_PATH and VIEWS_PATH.
        fileNames.stream().forEach(nodeName ->
                {
                    try {
                        // A name such as ../x resolves outside views once made canonical, so the
                        // prefix check maps it to null without reading the file.
                        File nodeFile = new File(viewsDir, nodeName + ".dat");
                        File baseDir = new File(viewsDir).getCanonicalFile();
                        if (!nodeFile.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
                            returnFiles.put(nodeName, null);
                            return;
                        }
                        if (nodeFile.exists()) {
                            FileEntry entry = new FileEntry(nodeFile);
                            entry.refresh(nodeFile);
                            // Example: a file last written 11 minutes ago is older than checkDate
                            // and yields No Update; one written 2 minutes ago is read whole as
                            // UTF-8.
                            if (entry.getLastModified() < checkDate.getTime()) {
                                returnFiles.put(nodeName, "No Update");
                            } else {
                                returnFiles.put(nodeName, FileUtils.readFileToString(nodeFile, StandardCharsets.UTF_8));
                            }
                        } else {
                            // A missing file is recorded under its absolute path, so the name
                            // itself gets no entry.
                            returnFiles.put(nodeFile.getAbsolutePath(), null);
                        }
                    } catch (Exception exc)
                    {
                        // An I/O or canonicalisation failure for one name maps that name to null
                        // and processing moves on to the next name.
                        returnFiles.put(nodeName, null);
                    }
                }
        );



    return returnFiles ;
    }

    @Override
    public String upgrade(boolean dryRun) throws Exception {
        throw new NotImplementedException("Upgrade not implemented");
    }
}
