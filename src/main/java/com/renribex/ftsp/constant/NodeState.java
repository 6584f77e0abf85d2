package com.renribex.ftsp.constant;

/**
 * 流程服务运行状态
 */
public enum NodeState {
    /** 停止 */
    STOP,

    /** 运行中 */
    RUNNING,
    /**
     * A node is either stopped or running; there is no state in between.
     */
    ;

}
