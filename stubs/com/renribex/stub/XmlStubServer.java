// STAND-IN (not the real server): replaces the FTSP node's XML transfer port (6005); format below.
package com.renribex.stub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * STAND-IN (not the real server): replaces the FTSP node's XML transfer port (settings.xmlPort,
 * 6005), where a real node is told to move files between nodes. This one moves nothing: it reads
 * the request, looks for the named source in settings.storage and answers what it was asked.
 * <p>
 * Framing both ways: 6 decimal digits (UTF-8 byte length of the body), then the UTF-8 body.
 * The request is the clients' {@code <FileRoot>} XML. The transfer is told by its flags:
 * FileMsgFlag 601 (sync) or 701 (async) with transType 201 upload, 202 download, 501 broadcast;
 * FileMsgFlag 801 subscribe, 804 subscribeDir, whose transType is the subscribe id.
 * The source is ClientFileName for upload and broadcast, FileName for download and subscribe,
 * resolved relative to settings.storage; a name with a ".." segment is refused.
 * <p>
 * Reply (elements with no value in the request are left out):
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;&lt;FileRoot&gt;
 *   &lt;status&gt;ok|fail&lt;/status&gt;  ok: known transfer and its source exists
 *   &lt;operation&gt;upload|download|broadcast|subscribe|subscribeDir|unknown&lt;/operation&gt;
 *   &lt;FileMsgFlag/&gt;&lt;async&gt;true|false&lt;/async&gt; (async for 601/701 only)
 *   &lt;ClientFileName/&gt;&lt;FileName/&gt;&lt;Uid/&gt;&lt;tranCode/&gt;&lt;castId/&gt;&lt;subscribeId/&gt;  as received
 *   &lt;source/&gt;&lt;sourceExists&gt;true|false&lt;/sourceExists&gt;&lt;sourceType&gt;file|dir&lt;/sourceType&gt;
 *   &lt;message&gt;text&lt;/message&gt;
 * &lt;/FileRoot&gt;
 * </pre>
 */
public class XmlStubServer extends FramedStubServer {

    private final StubSettings settings;

    private XmlStubServer(StubSettings settings) throws IOException {
        super(settings.xmlPort);
        this.settings = settings;
    }

    public static XmlStubServer start(StubSettings s) throws IOException {
        XmlStubServer server = new XmlStubServer(s);
        server.serveInBackground();
        return server;
    }

    @Override
    protected String answer(String request) {
        Map<String, String> req;
        try {
            req = parse(request);
        } catch (Exception e) {
            return reply(mapOf("status", "fail", "message", "bad request: " + e.getMessage()));
        }
        String flag = req.get("FileMsgFlag");
        String transType = req.get("transType");
        String operation = "unknown";
        String async = null;
        String subscribeId = null;
        if ("601".equals(flag) || "701".equals(flag)) {
            async = String.valueOf("701".equals(flag));
            if ("201".equals(transType)) {
                operation = "upload";
            } else if ("202".equals(transType)) {
                operation = "download";
            } else if ("501".equals(transType)) {
                operation = "broadcast";
            }
        } else if ("801".equals(flag) || "804".equals(flag)) {
            operation = "801".equals(flag) ? "subscribe" : "subscribeDir";
            subscribeId = transType;
        }
        String source = operation.equals("upload") || operation.equals("broadcast")
                ? req.get("ClientFileName") : req.get("FileName");

        Map<String, String> out = mapOf("status", "fail", "operation", operation);
        out.put("FileMsgFlag", flag);
        out.put("async", async);
        for (String tag : new String[] {"ClientFileName", "FileName", "Uid", "tranCode", "castId"}) {
            out.put(tag, req.get(tag));
        }
        out.put("subscribeId", subscribeId);
        out.put("source", source);
        if (operation.equals("unknown")) {
            out.put("message", "unknown transfer: FileMsgFlag " + flag + ", transType " + transType);
            return reply(out);
        }
        if (source == null) {
            out.put("message", "no source name");
            return reply(out);
        }
        Path path = resolve(settings.storage, source);
        if (path == null) {
            out.put("message", "path with .. refused");
            return reply(out);
        }
        boolean exists = Files.exists(path);
        out.put("sourceExists", String.valueOf(exists));
        if (exists) {
            out.put("status", "ok");
            out.put("sourceType", Files.isDirectory(path) ? "dir" : "file");
            out.put("message", operation + " accepted");
        } else {
            out.put("message", "source not found");
        }
        return reply(out);
    }

    /** The text of each child element of the root; the first one counts when a tag repeats. */
    private static Map<String, String> parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList nodes = f.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement().getChildNodes();
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && !n.getTextContent().isEmpty()) {
                map.putIfAbsent(n.getNodeName(), n.getTextContent());
            }
        }
        return map;
    }

    private static Map<String, String> mapOf(String... kv) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private static String reply(Map<String, String> values) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><FileRoot>");
        values.forEach((tag, value) -> {
            if (value != null) {
                sb.append('<').append(tag).append('>').append(StringEscapeUtils.escapeXml10(value))
                        .append("</").append(tag).append('>');
            }
        });
        return sb.append("</FileRoot>").toString();
    }
}
