/*
 * Enumerates the configuration files the program knows about, pairing each file name with an XPath
 * expression and a readable description, and names the subset that may be reloaded. Values are
 * read through the getters. The setters rewrite the single shared enum constant, so any change is
 * seen by every caller in the JVM.
 */
package com.renribex.ftsp.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: ConfigFileType
 * @ProjectName ftsu
 * @Description: 配置文件类型
 */
public enum  ConfigFileType {
    /** efs配置文件 */
    EFS("efs.properties", null, "efs配置文件"),
    /** 数据节点参数配置文件 */
    CFG("cfg.xml", "/properties/entry", "数据节点参数文件"),
    /** 用户配置文件 */
    USER("user.xml", "/UserRoot/UserInfo", "用户配置文件"),
    /** 传输代码配置文件 */
    TRANSCODE("services_info.xml", "/services/service", "传输代码配置文件"),
    /** datanode节点配置文件 */
    NODES("nodes.xml", "/nodes/node", "datanode节点配置文件"),
    /** 流程组件配置文件 */
    COMPONENT("components.xml", "", "流程组件配置文件"),
    /** 定时任务执行配置文件 */
    CRONTAB("crontab.xml", "", "定时任务配置文件"),
    /** 文件配置文件 */
    FILE("file.xml", "", "文件配置文件"),
    /** 文件清理配置文件 */
    FILE_CLEAN("file_clean.xml", "", "文件清理配置文件"),
    /** 文件重命名配置文件 */
    FILE_RENAME("file_rename.xml", "", "文件重命名配置文件"),
    /** 流程配置文件 */
    FLOW("flow.xml", "", "流程配置文件"),
    /** 路由配置文件 */
    ROUTE("route.xml", "", "路由配置文件"),
    /** 系统配置文件 */
    SYSTEM("system.xml", "", "系统配置文件"),
    /** 虚拟映射配置 */
    VSYSMAP("vsysmap.xml", "", "vsysmap配置文件"),
    /** 广播任务 */
    BROADCAST("broadcast.xml", "", "vsysmap配置文件"),
    /** 订阅任务 */
    SUBSCRIBE("subscribe.xml", "", "vsysmap配置文件"),

    /**
     * The lone semicolon ends the constant list so that fields and methods can follow. EFS carries
     * a null XPath and most later entries carry an empty one, so code reading getxPath has to
     * allow for both.
     */
    ;
    /** 列出支持重新加载的xml配置文件 */
    public static List<ConfigFileType> listAllXmlReload() {
        // A fresh list is built on each call, so a caller may add or remove entries without
        // affecting later calls. It holds eight types and leaves out EFS, CFG, COMPONENT, FILE,
        // FLOW, ROUTE, SYSTEM and VSYSMAP.
        List<ConfigFileType> list = new ArrayList<>();
        list.add(USER);
        list.add(TRANSCODE);
        list.add(NODES);
        list.add(CRONTAB);
        list.add(FILE_CLEAN);
        list.add(FILE_RENAME);
        list.add(BROADCAST);
        list.add(SUBSCRIBE);
        return list;
    }

    private String fileName;
    private String xPath;
    private String description;

    public String getFileName() {
        return fileName;
    }

    /**
     * Enum constants are singletons, so this setter and the others change the value for every
     * holder of the constant.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getxPath() {
        return xPath;
    }

    public void setxPath(String xPath) {
        this.xPath = xPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    ConfigFileType(String fileName, String xPath, String description) {
        this.fileName = fileName;
        this.xPath = xPath;
        this.description = description;
    }
}
