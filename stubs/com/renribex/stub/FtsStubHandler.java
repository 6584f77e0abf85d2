package com.renribex.stub;

import io.netty.channel.ChannelPipeline;

/**
 * STAND-IN (not the real server): the older binary protocol of the file node.
 */
public class FtsStubHandler {

    static void install(ChannelPipeline pipeline, StubSettings settings) {
        pipeline.close();
    }
}
