package com.renribex.stub;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN (not the real server): settings shared by the stand-in servers of stubs/.
 * Read from system properties; the ports default to the ones the client code names.
 * <ul>
 * <li>stub.storage - folder the file stand-in stores and serves (default stub-storage)</li>
 * <li>stub.users - uid:password:transCode|transCode;... (default FTSP:ftsp123:FTSP0000000009901)</li>
 * <li>stub.ftsp.port (6002), stub.xml.port (6005), stub.query.port (6001); 0 picks a free port</li>
 * <li>stub.nodes - node list JSON the binary protocol hands out (default: this server as master)</li>
 * <li>stub.redirect - transCode&gt;host:port,...: trans codes served by another node (link change)</li>
 * </ul>
 */
public class StubSettings {

    public File storage = new File("stub-storage");
    /** uid -> plain password */
    public Map<String, String> passwords = new HashMap<>();
    /** uid -> trans codes the user may use */
    public Map<String, Set<String>> transCodes = new HashMap<>();
    public int ftspPort = 6002;
    public int xmlPort = 6005;
    public int queryPort = 6001;
    /** null: one master node at this server's address */
    public String nodes;
    public String nodelistVersion = "1";
    /** transCode -> host:port of the node that serves it */
    public Map<String, String> redirects = new HashMap<>();

    public static StubSettings fromSystemProperties() {
        StubSettings s = new StubSettings();
        s.storage = new File(System.getProperty("stub.storage", "stub-storage"));
        s.users(System.getProperty("stub.users", "FTSP:ftsp123:FTSP0000000009901"));
        s.ftspPort = Integer.getInteger("stub.ftsp.port", 6002);
        s.xmlPort = Integer.getInteger("stub.xml.port", 6005);
        s.queryPort = Integer.getInteger("stub.query.port", 6001);
        s.nodes = System.getProperty("stub.nodes");
        for (String redirect : System.getProperty("stub.redirect", "").split(",")) {
            String[] parts = redirect.split(">", 2);
            if (parts.length == 2) {
                s.redirects.put(parts[0].trim(), parts[1].trim());
            }
        }
        return s;
    }

    /**
     * Adds users given as uid:password:transCode|transCode, separated by ';'.
     */
    public StubSettings users(String spec) {
        for (String user : spec.split(";")) {
            String[] parts = user.trim().split(":", 3);
            if (parts.length < 2) {
                continue;
            }
            passwords.put(parts[0], parts[1]);
            Set<String> codes = new HashSet<>();
            if (parts.length == 3) {
                codes.addAll(Arrays.asList(parts[2].split("\\|")));
            }
            transCodes.put(parts[0], codes);
        }
        return this;
    }
}
