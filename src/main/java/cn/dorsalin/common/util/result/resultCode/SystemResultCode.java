/*
 * Defines the shared system-level result codes AAAA, BBBB, CCCC and DDDD as public static fields,
 * which getByValue and SimpleResult look up by value. Each constant is a plain ResultCode and this
 * class is excluded in uploadResultCode, so none of these codes are uploaded through ResultCode.
 */
package cn.dorsalin.common.util.result.resultCode;

//
// 系统出错时的结果码
// 本类内定义的结果码请勿重复
//
public class SystemResultCode extends ResultCode {

    //=======================================================================================
    // 目前的规则是，该类中的结果码默认不提交给配置中心，只有在自定义类中扩展的结果码才会提交
    //=======================================================================================

    //=======================================================================================
    // 整个系统的基础返回结果码
    //=======================================================================================
    public static ResultCode SUCCESS = new ResultCode("AAAA","成功");

    public static ResultCode SYSTEM_ERROR = new ResultCode("BBBB", "系统错误");

    public static ResultCode REQUEST_PARAMETER_ERROR = new ResultCode("CCCC","请求参数错误");

    public static ResultCode THIRD_PART_SYSTEM_ERROR = new ResultCode("DDDD","第三方系统错误");

    //用于测试方便
    public static void main(String...args){
        // Constructing a SystemResultCode runs the upload check, which returns early for this
        // class.
        new SystemResultCode();
    }

}
