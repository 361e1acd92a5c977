/*
 * Holds a result code as a value string and a message, and every construction of a subclass
 * instance schedules a one-time upload of that subclass's public ResultCode fields to a
 * configuration service. The upload runs on a shared cached thread pool, serialized on the
 * ResultCode class lock, and a class enters uploadedClasses only after the service reports
 * success, so a failed upload is retried on the next construction. The service URL is read lazily
 * from a local properties file and cached in a static field. getByValue resolves a code string to
 * its ResultCode by reflecting over a class's public fields.
 */
package cn.dorsalin.common.util.result.resultCode;

import cn.dorsalin.common.util.CimmngPropertyPlaceholderConfigurer;
import cn.dorsalin.common.util.ConcurrentHashSet;
import cn.dorsalin.common.util.HttpClientUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultCode {

    protected String value;

    protected String message;

    private static Logger LOGGER = LoggerFactory.getLogger(ResultCode.class);

    /* 已经上传了的类 */
    private static volatile ConcurrentHashSet<Class> uploadedClasses = new ConcurrentHashSet<Class>();

    /**
     * Each upload task runs on a new or idle pool thread; these are non-daemon threads that stay
     * alive for the pool's idle timeout after work ends.
     */
    private static ExecutorService uploadExecutor = Executors.newCachedThreadPool();

    private static final String SYSTEM_NAME = CimmngPropertyPlaceholderConfigurer
            .getContextProperty("system.name");

    // 配置URL，初次加载会动态读取服务器上的system-config文件
    private static volatile String CIMMNG_URL;

    /**
     * Read once at class initialization; uploadResultCode compares it to TRUE ignoring case.
     */
    private static final String isUpload = CimmngPropertyPlaceholderConfigurer
            .getContextProperty("isUpload");

    private static final String RESULT_CODE_UPLOAD_URL = "/resultCodeUpload.htm";

    //========================================================================================
    // 创建结果码时触发自动上传结果码
    //========================================================================================
    public ResultCode() {
        // Runs before the two-argument constructor assigns value and message, which does not
        // affect the upload because it reads the class's public fields, not this instance.
        uploadResultCode();
    }

    public ResultCode(String value, String message) {
        this();
        this.value = value;
        this.message = message;
    }


    //在指定类的公共字段中按结果码值查找对应的结果码
    public static ResultCode getByValue(Class clazz,String value){
        // Instantiates clazz through its no-argument constructor, which for a ResultCode subclass
        // also schedules an upload, then returns the first public field holding a ResultCode whose
        // value equals the argument. Example: SystemResultCode with CCCC returns
        // REQUEST_PARAMETER_ERROR, while 1001 returns null. A null class yields null;
        // instantiation or field access errors are rethrown as RuntimeException.
        if(clazz!=null){
            Object classInstance = null;
            try {
                classInstance = clazz.newInstance();
                if(classInstance!=null){
                    Field[] fields = clazz.getFields();
                    for (Field field : fields) {
                        field.setAccessible(true);
                        Object object = field.get(classInstance);
                        if(object instanceof  ResultCode){
                            ResultCode tempCode = (ResultCode)object;
                            // A null value argument never matches, so the lookup then returns
                            // null.
                            if(tempCode.getValue().equals(value)){
                                return tempCode;
                            }
                        }
                    }
                }else{
                    return null;
                }
            } catch (Exception e) {
                LOGGER.error("获取结果码出错，错误原因：{}",e);
                throw new RuntimeException("获取结果码出错，错误原因：{}",e);
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ResultCode{" +
                "value='" + value + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    private void uploadResultCode() {
        //不允许自动上传result code
        if (StringUtils.isBlank(isUpload) || !isUpload.toUpperCase().equals("TRUE")) {
            return;
        }

        //排除没用的结果码和父类
        if (getClass() == ResultCode.class || getClass() == SystemResultCode.class) {
            return;
        }

        if(StringUtils.isBlank(SYSTEM_NAME)){
            return;
        }

        //=====================================================================
        // 这里使用动态获取url的方式是为了自动判断加载该jar包的系统中是否有这配置文件
        // 没有就加载失败，不应影响主系统的启动
        //=====================================================================
        try {
            // The class, not the instance, is what gets uploaded and remembered, so many instances
            // of one subclass lead to at most one successful upload.
            final Class clazz = getClass();
            if (clazz != null) {

                //执行线程
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Holding the ResultCode class lock makes the contains check and the later
                        // add one step across concurrent tasks, so two tasks for the same class
                        // cannot both post.
                        try {
                            //所有上传串行执行
                            synchronized (ResultCode.class) {
                                //已经上传过了结果码，就直接返回
                                if (uploadedClasses.contains(clazz)) {
                                    return;
                                }

                                List<NameValuePair> list = new ArrayList<NameValuePair>();

                                Field[] fields = clazz.getFields();
                                for (Field field : fields) {
                                    // Field.get ignores its argument for static fields, so the
                                    // static ResultCode constants of clazz and its supertypes are
                                    // collected.
                                    Object temp = field.get(this);
                                    if (temp != null && temp instanceof ResultCode) {
                                        ResultCode tempCode = (ResultCode) temp;
                                        list.add(new BasicNameValuePair(tempCode.getValue(), tempCode.getMessage()));
                                    }
                                }

                                list.add(new BasicNameValuePair("SYSTEM_NAME", SYSTEM_NAME));

                                // getUploadURL loads the base URL on first use; if the properties
                                // file cannot be read it throws and this task only logs the error,
                                // leaving the host system running.
                                String result = HttpClientUtil.post(getUploadURL() + RESULT_CODE_UPLOAD_URL, list, "UTF-8");

                                // A blank reply is thrown as an error and logged by the catch
                                // below, with the class left unmarked.
                                if (StringUtils.isBlank(result)) {
                                    throw new RuntimeException("配置中心返回上传结果信息为空，可能是配置中心地址错误或配置中心故障");
                                }

                                JSONObject jsonObject = JSON.parseObject(result);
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
                                } else {
                                    // Only a success reply marks the class, so an error reply is
                                    // logged and the upload is tried again on a later
                                    // construction.
                                    uploadedClasses.add(clazz);
                                }
                            }

                        } catch (Exception e) {
                            LOGGER.error("上传结果码进程出错，错误原因：{}", e);
                        }
                    }
                };
                //开启新线程去提交
                uploadExecutor.submit(runnable);
            }
        } catch (Exception e) {
            // Only errors raised while building or submitting the task land here; failures inside
            // the task are logged by its own catch and never reach the constructor.
            LOGGER.error("自动上传结果码出错，错误原因：{}", e);
            System.out.println("====================================");
            System.out.println("=====上传result code出错,错误原因：" + e);
            System.out.println("====================================");
        }
    }

    private String getUploadURL() {
        // Caches the URL in the static CIMMNG_URL after the first read that finds it; a blank or
        // absent cimmng.url leaves it blank, so the file is read again next time. The lock is the
        // subclass's Class object, taken while the caller already holds the ResultCode lock.
        synchronized (getClass()) {
            if (StringUtils.isBlank(CIMMNG_URL)) {
                try (InputStream is = new FileInputStream("/home/appuser/system-config.properties")) {
                    Properties prop = new Properties();
                    prop.load(is);
                    CIMMNG_URL = prop.getProperty("cimmng.url");
                } catch (Exception e) {
                    LOGGER.error("加载system-config.properties文件时发生异常", e);
                    System.out.println("====================================");
                    System.out.println("=====加载system-config.properties文件时发生异常");
                    System.out.println("====================================");
                    throw new RuntimeException("加载system-config.properties文件时发生异常", e);
                }
            }
        }
        return CIMMNG_URL;
    }


}
