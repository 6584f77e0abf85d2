package com.renribex.stub;

/**
 * STAND-IN (not the real servers): starts the stand-ins of stubs/ with the settings of
 * StubSettings (system properties) and runs until killed.
 */
public class StubMain {

    public static void main(String[] args) throws Exception {
        StubSettings settings = StubSettings.fromSystemProperties();
        FtspStubServer ftsp = FtspStubServer.start(settings);
        XmlStubServer xml = XmlStubServer.start(settings);
        QueryStubServer query = QueryStubServer.start(settings);
        System.out.println("file stand-in (FTSP and FTS) on port " + ftsp.port() + ", XML requests on port " + xml.port()
                + ", file query on port " + query.port() + "; storage " + settings.storage.getAbsolutePath()
                + ", users " + settings.transCodes);
        Thread.currentThread().join();
    }
}
