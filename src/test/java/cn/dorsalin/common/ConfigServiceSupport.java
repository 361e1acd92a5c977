/*
 * Starts CimmngStub on a free port with its data file and writes
 * /home/appuser/system-config.properties pointing cimmng.url at it with system key EXAMPLE; each
 * call starts a new server and overwrites that file.
 */
package cn.dorsalin.common;

import cimmng.CimmngStub;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

/**
 * 测试用：在空闲端口启动配置中心替身，并把它写进system-config.properties
 */
public class ConfigServiceSupport {

    public static String start() throws Exception {
        // Port 0 lets the OS pick a free port, read back from the server's bound address.
        String url = "http://127.0.0.1:" + CimmngStub.start(0, "stubs/cimmng/cimmng.properties").getAddress().getPort();
        new File("/home/appuser").mkdirs();
        try (Writer writer = new FileWriter("/home/appuser/system-config.properties")) {
            writer.write("cimmng.url=" + url + "\nsystem.key=EXAMPLE\n");
        }
        return url;
    }
}
