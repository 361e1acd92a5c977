/*
 * Integration tests that start the config service once through ConfigServiceSupport and load the
 * example Spring context against it. They check that placeholders are resolved from the service
 * and kept as context properties, that an unresolvable placeholder stops the refresh, that result
 * codes reach CimmngStub.UPLOADED under the system name, and that HttpClientUtil sends parameters
 * by GET and POST.
 */
package cn.dorsalin.common;

import cimmng.CimmngStub;
import cn.dorsalin.common.example.ExampleResultCode;
import cn.dorsalin.common.example.GreetingJobRunner;
import cn.dorsalin.common.util.CimmngPropertyPlaceholderConfigurer;
import cn.dorsalin.common.util.HttpClientUtil;
import cn.dorsalin.common.util.result.listener.ResultCodeUploadListener;
import cn.dorsalin.common.util.result.resultCode.ResultCode;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

import static org.junit.Assert.*;

/**
 * 示例的Spring上下文对配置中心替身：远程配置、结果码上传、HttpClientUtil
 */
public class CimmngTest {

    private static String url;

    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void loadExampleContext() throws Exception {
        // The service must run and system-config.properties must be written before the context
        // loads, so that its placeholders can be looked up from the service.
        url = ConfigServiceSupport.start();
        context = new ClassPathXmlApplicationContext("example/example.xml");
    }

    @Test
    public void placeholdersResolveFromTheConfigService() {
        assertEquals("你好", context.getBean(GreetingJobRunner.class).getGreeting());
        // Resolved values are also kept in a static map, so getContextProperty works outside the
        // context; system.name is example, the key the result codes are recorded under below.
        assertEquals("example", CimmngPropertyPlaceholderConfigurer.getContextProperty("system.name"));
    }

    @Test
    public void aPlaceholderTheConfigServiceCannotResolveStopsStartup() {
        CimmngPropertyPlaceholderConfigurer configurer = new CimmngPropertyPlaceholderConfigurer();
        Properties properties = new Properties();
        properties.setProperty("example.unset", "${example.unset}");
        configurer.setProperties(properties);
        GenericApplicationContext context = new GenericApplicationContext();
        context.addBeanFactoryPostProcessor(configurer);
        try {
            // With no value at the service for the key, refresh fails with
            // BeanInitializationException, and the unresolved key is not stored as a context
            // property.
            context.refresh();
            fail();
        } catch (BeanInitializationException e) {
            assertNull(CimmngPropertyPlaceholderConfigurer.getContextProperty("example.unset"));
        }
    }

    /**
     * Declares 2001, which no bean of the example context defines, so its arrival can only come
     * from creating an instance below.
     */
    public static class OtherResultCode extends ResultCode {
        public static ResultCode REFUNDED = new ResultCode("2001", "已退款");
    }

    @Test
    public void resultCodesUploadUnderTheSystemName() throws Exception {
        // 监听器在上下文刷新时上传结果码bean
        Map<String, String> recorded = CimmngStub.UPLOADED.get("example");
        // Already present because the example context's refresh in loadExampleContext uploaded
        // ExampleResultCode's codes under system name example.
        assertEquals("订单不存在", recorded.get("1001"));
        assertEquals("订单已支付", recorded.get("1002"));

        // 创建子类实例时在后台上传
        new OtherResultCode();
        // The upload runs on another thread, so poll up to 50 times at 100 ms, about 5 seconds,
        // before asserting.
        for (int i = 0; i < 50 && !recorded.containsKey("2001"); i++) {
            Thread.sleep(100);
        }
        assertEquals("已退款", recorded.get("2001"));

        // 没有或有多个结果码bean、或isUpload为false时不上传
        CimmngStub.UPLOADED.clear();
        // UPLOADED was just cleared, so any upload from these refreshes would show in the final
        // assertion.
        refreshWith(ResultCodeUploadListener.class);
        refreshWith(ResultCodeUploadListener.class, ExampleResultCode.class, OtherResultCode.class);
        // This entry lives in the shared static property map, so it stays false for anything later
        // in this JVM that reads isUpload.
        CimmngPropertyPlaceholderConfigurer.getContextPropertyAll().put("isUpload", "false");
        refreshWith(ResultCodeUploadListener.class, ExampleResultCode.class);
        assertTrue(CimmngStub.UPLOADED.isEmpty());
    }

    /**
     * Registers each class as a bean in a new context and refreshes it, so the upload listener
     * sees exactly these beans; the context is never closed.
     */
    private static void refreshWith(Class<?>... beanClasses) {
        GenericApplicationContext context = new GenericApplicationContext();
        for (Class<?> beanClass : beanClasses) {
            context.registerBean(beanClass);
        }
        context.refresh();
    }

    @Test
    public void httpClientUtilSendsFormEncodedParameters() {
        List<NameValuePair> params = Arrays.<NameValuePair>asList(
                new BasicNameValuePair("key", "example.greeting"), new BasicNameValuePair("systemKey", "EXAMPLE"));
        assertEquals("你好", HttpClientUtil.get(url + "/console/propertiesByKey.htm", params, "UTF-8"));
        assertEquals("你好", HttpClientUtil.post(url + "/console/propertiesByKey.htm", params, "UTF-8"));
        // Nothing is expected to listen on port 1, and the failed request yields null rather than
        // throwing.
        assertNull(HttpClientUtil.post("http://127.0.0.1:1/console/propertiesByKey.htm", params, "UTF-8"));
    }
}
