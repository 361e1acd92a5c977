/*
 * Fixed result codes, each pairing a code string equal to its constant name with a Chinese
 * message.
 */
package cn.dorsalin.common.util;

public enum ResultCodeTemplate {
	
	SUCCESS("SUCCESS", "成功"),
	REQUEST_PARAMETER_ERROR("REQUEST_PARAMETER_ERROR", "请求参数错误"),
	CAN_NOT_FIND_ANY_ELIGIBLE_RECORDS("CAN_NOT_FIND_ANY_ELIGIBLE_RECORDS", "没有查询到符合查询条件的记录"),
	SYSTEM_EXCEPTION("SYSTEM_EXCEPTION", "系统异常")
	;
	
	private String value = null;
	private String message = null;
	
	private ResultCodeTemplate(String value, String message) {
		this.value = value;
		this.message = message;
	}

	public String getValue() {
		return value;
	}

	public String getMessage() {
		return message;
	}
	
	/**
	 * Linear scan over values(); it returns null when nothing matches, including for a null value.
	 */
	public static ResultCodeTemplate getByValue(String value){
		for(ResultCodeTemplate template : ResultCodeTemplate.values()){
			if(template.getValue().equals(value)){
				return template;
			}
		}
		return null;
	}

	public String toString() {
		// For example, SUCCESS prints as SUCCESS|成功.
		return value + "|" + message;
	}
	
}
