/*
 * Two order result codes as public static fields; CimmngTest expects 1001 and 1002 uploaded under
 * system name example.
 */
package cn.dorsalin.common.example;

import cn.dorsalin.common.util.result.resultCode.ResultCode;

/**
 * 示例系统自己的结果码，创建时自动上传到配置中心
 */
public class ExampleResultCode extends ResultCode {

    public static ResultCode ORDER_NOT_FOUND = new ResultCode("1001", "订单不存在");

    public static ResultCode ORDER_PAID = new ResultCode("1002", "订单已支付");
}
