/*
 * Resolves Spring placeholder properties against a remote configuration service and keeps every
 * final value in a static map for later lookup. The constructor reads the service URL, system key
 * and optional system secret from a fixed local file, stops the JVM if the URL or key is missing,
 * and builds the request URL. Spring then calls processProperties, which replaces each value
 * written wholly as ${name} with the service's answer for name. It records all values in the
 * shared map and hands the result to the parent configurer.
 */
package cn.dorsalin.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class CimmngPropertyPlaceholderConfigurer extends
		PropertyPlaceholderConfigurer {

	private final Logger LOGGER = LoggerFactory.getLogger(CimmngPropertyPlaceholderConfigurer.class);
	/**
	 * Static, so it is shared by all instances and filled only by processProperties;
	 * getContextPropertyAll hands out this same map rather than a copy.
	 */
	private static Map<String, String> ctxPropertiesMap = new HashMap<String, String>();
	private static final String DEFAULT_PLACEHOLDER_PREFIX = "${";
	private static final String DEFAULT_PLACEHOLDER_SUFFIX = "}";
	private String CIMMNG_URL; // 配置管理系统URL
	private String SYSTEM_KEY; // 系统KEY
	private String SYSTEM_SECRET;
	private static String PROPERTY_NAME_CIMMNG_URL = "cimmng.url";
	private static String PROPERTY_NAME_SYSTEM_KEY = "system.key";
	private static String PROPERTY_NAME_SYSTEM_SECRET = "system.secret";
	
	public CimmngPropertyPlaceholderConfigurer(){
		//如果找不到system-config.properties文件,则失败
		InputStream is = null;
		try {
			is = new FileInputStream("/home/appuser/system-config.properties");
			Properties prop = new Properties();
			prop.load(is);
			CIMMNG_URL = prop.getProperty(PROPERTY_NAME_CIMMNG_URL);
			SYSTEM_KEY = prop.getProperty(PROPERTY_NAME_SYSTEM_KEY);
			SYSTEM_SECRET = prop.getProperty(PROPERTY_NAME_SYSTEM_SECRET);
		} catch (Exception e) {
			LOGGER.error("加载system-config.properties文件时发生异常", e);
		} finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					LOGGER.error("加载system-config.properties文件时发生异常", e);
				}
			}
		}
		
		//如果缺少配置属性,则直接退出系统,并提示出错提示
		if(StringUtils.isBlank(CIMMNG_URL) || StringUtils.isBlank(SYSTEM_KEY)){
			// Reached when either property is blank, and also when the file could not be read at
			// all; system.secret is not required.
			LOGGER.error("====================================");
			LOGGER.error("=====没有找到cimmng.url和system.key属性，请检查system-config.properties是否配置正确");
			LOGGER.error("=====请注意...系统即将退出");
			LOGGER.error("====================================");
			
			System.out.println("====================================");
			System.out.println("=====没有找到cimmng.url和system.key属性，请检查system-config.properties是否配置正确");
			System.out.println("====================================");
			System.out.println("请注意...系统即将退出");
			
			// Exit status 999 ends the process before the bean factory goes on.
			System.exit(999);
		}
		//sleep 5s
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		
		// Appended only after validation, so a configured value X becomes
		// X/console/propertiesByKey.htm, the address that every lookup posts to.
		CIMMNG_URL = CIMMNG_URL + "/console/propertiesByKey.htm";
	}

	/** 处理配置文件 **/
	@Override
	protected void processProperties(
			ConfigurableListableBeanFactory beanFactoryToProcess,
			Properties props) throws BeansException {
		// Put into props before the loop, so the loop records it again and logs it masked.
		if(StringUtils.isNotBlank(SYSTEM_SECRET)){
			props.setProperty(PROPERTY_NAME_SYSTEM_SECRET, SYSTEM_SECRET);
			getCurrentPropertiesMap().put(PROPERTY_NAME_SYSTEM_SECRET, SYSTEM_SECRET);
		}
		
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("====================================");
			LOGGER.info("cimmng.url:{}", CIMMNG_URL);
			LOGGER.info("system.key:{}", SYSTEM_KEY);
			LOGGER.info("====================================");
		}
		for (Object key : props.keySet()) {
			String keyStr = key.toString();
			String value = props.getProperty(keyStr);
			// Only values that start with ${ and end with } are fetched remotely; all other values
			// are stored as they are.
			if (StringUtils.startsWithIgnoreCase(value,
					DEFAULT_PLACEHOLDER_PREFIX)
					&& StringUtils
							.endsWithIgnoreCase(value, DEFAULT_PLACEHOLDER_SUFFIX)) {
				// For example, ${db.url} sends key db.url; a blank answer throws and aborts bean
				// initialisation.
				value = getConfigProperties(split(value));
				props.setProperty(keyStr, value);
			}
			getCurrentPropertiesMap().put(keyStr, value);
			if(LOGGER.isInfoEnabled()){
				// 不输出系统密钥明文
				LOGGER.info("====key:{},value:{}", key,
						PROPERTY_NAME_SYSTEM_SECRET.equals(keyStr) ? "******" : value);
			}
		}
		// props now holds the resolved values, so the parent substitutes them into bean
		// definitions.
		super.setProperties(props);
		super.processProperties(beanFactoryToProcess, props);
	}
	
	public static String getContextProperty(String name) {  
        return getCurrentPropertiesMap().get(name);  
    }

	public static Map<String, String> getContextPropertyAll() {  
        return getCurrentPropertiesMap();  
    }  
	
	/**
	 * 从配置管理器中获取属性值.
	 * @param key
	 * @return configValue
	 */
	private String getConfigProperties(String key) {
		// HttpClientUtil.post returns null when it logs a failure, so that case and this empty
		// default both fall into the blank check below.
		String configValue = "";

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("key", key));
			params.add(new BasicNameValuePair("systemKey", SYSTEM_KEY));
			configValue = HttpClientUtil.post(CIMMNG_URL, params, "UTF-8");
		} catch (Exception e) {
			LOGGER.error("调用系统配置发生错误", e);
		}
		// 取不到配置时不带着空值启动
		if (StringUtils.isBlank(configValue)) {
			LOGGER.error("调用系统配置返回结果为空,参数,key:{},systemKey:{}", key, SYSTEM_KEY);
			throw new BeanInitializationException("调用系统配置返回结果为空,key:" + key);
		}
		return configValue;
	}

	private String split(String value) {
		// Takes the text between the first ${ and the first }: for ${a}, beginIdx is 2 and endIdx
		// is 3, giving a.
		final int beginIdx = value.indexOf(DEFAULT_PLACEHOLDER_PREFIX)
				+ DEFAULT_PLACEHOLDER_PREFIX.length();
		final int endIdx = value.indexOf(DEFAULT_PLACEHOLDER_SUFFIX);
		return value.substring(beginIdx, endIdx);
	}
	private static Map<String, String> getCurrentPropertiesMap() {
		return ctxPropertiesMap;
	}
}
