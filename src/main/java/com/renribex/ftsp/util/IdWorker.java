/*
 * Produces unique 64-bit IDs from one synchronized generator state: nextId reads the clock,
 * advances or resets the per-millisecond sequence, and packs the time offset, datacenter, worker
 * and sequence into one long.
 */
package com.renribex.ftsp.util;

/**
 * 雪花算法ID生成器：41位时间戳 + 5位数据中心 + 5位机器 + 12位序列
 */
public class IdWorker {
    private static final long EPOCH = 1577836800000L; // 2020-01-01
    private static final long WORKER_ID_BITS = 5L;
    private static final long DATACENTER_ID_BITS = 5L;
    private static final long SEQUENCE_BITS = 12L;
    /**
     * Both masks come from shifting -1: 5 bits give 31, so the IDs range from 0 to 31, and 12 bits
     * give 4095.
     */
    private static final long MAX_ID = ~(-1L << WORKER_ID_BITS);
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    private final long workerId;
    private final long datacenterId;
    private long sequence = 0L;
    private long lastTimestamp = -1L;

    public IdWorker(long workerId, long datacenterId) {
        if (workerId > MAX_ID || workerId < 0 || datacenterId > MAX_ID || datacenterId < 0) {
            throw new IllegalArgumentException("workerId/datacenterId must be in [0, " + MAX_ID + "]");
        }
        this.workerId = workerId;
        this.datacenterId = datacenterId;
    }

    public synchronized long nextId() {
        long timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            // 时钟回拨时沿用上次的时间戳，序列继续递增
            timestamp = lastTimestamp;
        }
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            // The sequence wrapped from 4095 to 0, so the loop spins until the clock moves past
            // the last millisecond.
            if (sequence == 0) {
                while (timestamp <= lastTimestamp) {
                    timestamp = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        // Shifts of 22, 17 and 12: e.g. offset 1000, datacenter 1, worker 2 and sequence 3 give
        // 4194443267.
        return ((timestamp - EPOCH) << (WORKER_ID_BITS + DATACENTER_ID_BITS + SEQUENCE_BITS))
                | (datacenterId << (WORKER_ID_BITS + SEQUENCE_BITS))
                | (workerId << SEQUENCE_BITS)
                | sequence;
    }
}
