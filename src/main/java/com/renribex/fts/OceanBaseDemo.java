/*
 * Checks that a JDBC connection to an OceanBase database can be opened: it loads the OceanBase
 * driver, connects, prints isClosed (false right after a successful open) and closes the
 * connection. Any failure, including a missing driver class, is caught and its stack trace
 * printed.
 */
package com.renribex.fts;

import java.sql.Connection;
import java.sql.DriverManager;

public class OceanBaseDemo {

    public static void main(String[] args) {
        // settings oceanbase.url, oceanbase.user and oceanbase.password; the defaults are the sample's
        String url=System.getProperty("oceanbase.url", "jdbc:oceanbase://203.0.113.30:3306/FTSP?useUnicode=true&characterEncoding=utf-8");
        String userName=System.getProperty("oceanbase.user", "<USERNAME>");
        String password=System.getProperty("oceanbase.password", "<PASSWORD>");
        Connection connection = null;
        try {
            // Loading the driver class by name registers it with DriverManager before
            // getConnection looks up a driver for the jdbc:oceanbase URL.
            Class.forName("com.alipay.oceanbase.jdbc.Driver");
            connection = DriverManager.getConnection(url, userName, password);
            System.out.println(connection.isClosed());
            connection.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
