/*
 * Declares the operations the MQA agent bean exposes over JMX: version, hardware figures,
 * environment, cluster node files and upgrade.
 */
package com.alvero.boomi.agent;

import java.util.List;
import java.util.Map;

public interface IBoomiJMXBean {

    public String getVersion() ;

    public Map<String,Long> getHardwareMetrics() ;

    public Map<String,String> getEnvironment() ;

    public Map<String,String> getClusterStatus(List<String> fileNames);

    public String upgrade(boolean dryRun) throws Exception ;
}
