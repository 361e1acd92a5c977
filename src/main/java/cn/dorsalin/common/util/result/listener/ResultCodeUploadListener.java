/*
 * Spring listener that, once the root application context has refreshed, uploads the result codes
 * of the single ResultCode bean to a configuration service and stops the JVM with status 999 if
 * that fails. Uploading runs only when the isUpload property is true, ignoring case. The service
 * base URL comes from cimmng.url in a local properties file read on each qualifying event. The
 * codes come from the bean's public fields holding ResultCode objects, posted as value=message
 * pairs plus a SYSTEM_NAME pair, and the success field of the JSON reply decides whether startup
 * continues.
 */
package cn.dorsalin.common.util.result.listener;

import cn.dorsalin.common.util.CimmngPropertyPlaceholderConfigurer;
import cn.dorsalin.common.util.HttpClientUtil;
import cn.dorsalin.common.util.result.resultCode.ResultCode;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

//
// 作为监听器放置在核心系统的外层spring中，在整个spring加载完毕后开启上传result code的动作
// 确保核心系统中的result code在配置中心有记录
//
public class ResultCodeUploadListener implements ApplicationListener<ContextRefreshedEvent> {

    /**
     * Read once at class initialization; later changes to system.name are not seen by this
     * listener.
     */
    private static final String SYSTEM_NAME = CimmngPropertyPlaceholderConfigurer
            .getContextProperty("system.name");

    /**
     * Read when the listener is constructed; isUpload() later overwrites it with its upper-cased
     * form.
     */
    private String isUpload = CimmngPropertyPlaceholderConfigurer.getContextProperty("isUpload");

    // 配置URL，初次加载会动态读取服务器上的system-config文件
    private static String CIMMNG_URL;

    private static final String RESULT_CODE_UPLOAD_URL = "/resultCodeUpload.htm";

    private static final Logger LOGGER = LoggerFactory.getLogger(ResultCodeUploadListener.class);

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // 只处理父context初始化成功后的事件
        if (event.getApplicationContext().getParent() != null) {
            return;
        }

        // 不允许自动上传result code
        if (!isUpload()) {
            return;
        }

        try {
            // Any failure to read this file, a missing file included, exits the JVM before any
            // bean lookup happens.
            try (InputStream is = new FileInputStream("/home/appuser/system-config.properties")) {
                Properties prop = new Properties();
                prop.load(is);
                CIMMNG_URL = prop.getProperty("cimmng.url");
            } catch (Exception e) {
                LOGGER.error("加载system-config.properties文件时发生异常", e);
                System.out.println("====================================");
                System.out.println("=====加载system-config.properties文件时发生异常");
                System.out.println("====================================");
                System.out.println( "请注意...系统即将退出");
                System.exit(999);
                throw new RuntimeException("加载system-config.properties文件时发生异常", e);
            }

            // getIfUnique yields null both when no ResultCode bean exists and when several do, and
            // startup then continues without uploading.
            ResultCode resultCode = event.getApplicationContext().getBeanProvider(ResultCode.class).getIfUnique();

            // 没有或有多个结果码bean时不上传
            if(resultCode == null){
                return;
            }

            List<NameValuePair> list = new ArrayList<NameValuePair>();

            // getFields returns public fields only, inherited ones included, and Field.get ignores
            // its argument for static fields; so a bean extending SystemResultCode also sends AAAA
            // to DDDD.
            Field[] fields = resultCode.getClass().getFields();
            for (Field field : fields) {
                Object temp = field.get(resultCode);
                if (temp != null&&temp instanceof  ResultCode) {
                    ResultCode tempCode = (ResultCode)temp;
                    // The code value becomes the parameter name and its message the parameter
                    // value, e.g. code 1001 with message m is sent as 1001=m.
                    list.add(new BasicNameValuePair(tempCode.getValue(), tempCode.getMessage()));
                }
            }

            list.add(new BasicNameValuePair("SYSTEM_NAME", SYSTEM_NAME));

            String result = HttpClientUtil.post(CIMMNG_URL + RESULT_CODE_UPLOAD_URL, list, "UTF-8");

            JSONObject jsonObject = JSON.parseObject(result);
            // A reply without success or msg throws a NullPointerException here, which the outer
            // catch turns into the same exit.
            boolean isSuccess = Boolean.parseBoolean(jsonObject.get("success").toString());
            String errorMsg = jsonObject.get("msg").toString();
            if (!isSuccess) {
                System.out.println("====================================");
                if (StringUtils.isNotBlank(errorMsg)) {
                    LOGGER.error("上传result code出错,错误原因：" + errorMsg);
                    System.out.println("上传result code出错,错误原因：" + errorMsg);
                } else {
                    LOGGER.error("上传result code出现未知错误");
                    System.out.println("上传result code出现未知错误");
                }
                System.out.println("====================================");
                System.out.println( "请注意...系统即将退出");
                System.exit(999);
            }

        } catch (Exception e) {
            // Catches everything else, including reflection and HTTP errors, and ends the JVM with
            // the same status 999.
            LOGGER.error("上传result code出错,{}", e);
            System.out.println("====================================");
            System.out.println("=====上传result code出错,错误原因：" + e);
            System.out.println("====================================");
            System.out.println( "请注意...系统即将退出");
            System.exit(999);
        }
    }

    /**
     * Treats only a case-insensitive true as enabled; a blank or null property disables uploading.
     */
    private boolean isUpload() {
        if (StringUtils.isBlank(isUpload)) {
            return false;
        }

        isUpload = isUpload.toUpperCase();

        return isUpload.equals("TRUE");
    }
}
