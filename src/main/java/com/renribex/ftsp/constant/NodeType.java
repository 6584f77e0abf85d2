package com.renribex.ftsp.constant;

/**
 * 流程服务类型
 */
public enum NodeType {
    /** 业务节点 */
    NAMENODE,
    /** 数据节点 */
    DATANODE,
    /** 日志节点 */
    LOGNODE,
    /** 监控 */
    MONITOR,
    /**未定义 */
    UNDEFINED;
}
