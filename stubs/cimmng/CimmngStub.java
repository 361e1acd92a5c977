package cimmng;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置管理服务（cimmng）的替身，仅供示例和测试使用，不进入类库jar。
 * 在127.0.0.1上只提供类库调用的两个接口：
 * /console/propertiesByKey.htm 按systemKey和key返回数据文件中 "systemKey.key" 的值（没有则为空）；
 * /resultCodeUpload.htm 按SYSTEM_NAME记录上传的结果码（结果码=描述）。
 * 启动：java stubs/cimmng/CimmngStub.java 端口 数据文件
 */
public class CimmngStub {

    /** 已记录的结果码：系统名称 -> (结果码 -> 描述) */
    public static final Map<String, Map<String, String>> UPLOADED = new ConcurrentHashMap<String, Map<String, String>>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("配置中心替身已启动，端口：" + args[0]);
    }

    public static HttpServer start(int port, String file) throws IOException {
        final Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            properties.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/console/propertiesByKey.htm", exchange -> {
            Map<String, String> params = params(exchange);
            reply(exchange, properties.getProperty(params.get("systemKey") + "." + params.get("key"), ""));
        });
        server.createContext("/resultCodeUpload.htm", exchange -> {
            Map<String, String> codes = params(exchange);
            String systemName = codes.remove("SYSTEM_NAME");
            if (systemName == null || systemName.trim().isEmpty()) {
                reply(exchange, "{\"success\":false,\"msg\":\"缺少SYSTEM_NAME\"}");
                return;
            }
            UPLOADED.computeIfAbsent(systemName, k -> new ConcurrentHashMap<String, String>()).putAll(codes);
            System.out.println("已记录" + systemName + "的结果码：" + codes);
            reply(exchange, "{\"success\":true,\"msg\":\"\"}");
        });
        server.start();
        return server;
    }

    /** 查询串和表单体中的参数 */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
