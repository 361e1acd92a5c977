/*
 * Carries the outcome of a call between systems: a success flag, a result code, the calling
 * system's name and method, and optionally the result another system returned. Results nest
 * through thirdPartResult, and toString walks that chain so one message shows each system on the
 * failure path. setResultCode accepts any code defined in SystemResultCode and otherwise only
 * four-digit numeric strings. The class is Serializable, so a nested chain travels as one object,
 * as main shows by writing a three-level chain to a file and reading it back.
 */
package cn.dorsalin.common.util.result;

import cn.dorsalin.common.util.CimmngPropertyPlaceholderConfigurer;
import cn.dorsalin.common.util.result.resultCode.SystemResultCode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * @Description: 基础返回类,返回信息简单
 */
public class SimpleResult implements Serializable {

    protected static final long serialVersionUID = 4829243476192466366L;

    /**
     * Instance field despite the constant-style name; createMsg fills it from the system.name
     * property, and it is serialized with the result.
     */
    protected String SYSTEM_NAME;

    protected boolean success;

    protected String resultCode;

    /**
     * Result received from a downstream system; toString prints it only when resultCode is
     * THIRD_PART_SYSTEM_ERROR.
     */
    protected SimpleResult thirdPartResult;

    protected String invodedMethod;

    /**
     * Reads system.name from the context properties each time it is called and records the method
     * name; success and resultCode are left for the caller to set.
     */
    public void createMsg(String methodName) {
        SYSTEM_NAME = CimmngPropertyPlaceholderConfigurer.getContextProperty("system.name");
        this.invodedMethod = methodName;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        // Codes found among SystemResultCode's public fields (AAAA, BBBB, CCCC, DDDD) are kept as
        // they are; any other code must be four characters that Integer.parseInt accepts, so 1001
        // passes while AB12 or 10001 throws. A null code is not found by the lookup and then fails
        // on length() with a NullPointerException.
        if (SystemResultCode.getByValue(SystemResultCode.class, resultCode)==null) {
            if (resultCode.length() != 4 || !isInteger(resultCode)) {
                throw new RuntimeException("结果码需要为四位纯数字");
            }
        }
        this.resultCode = resultCode;
    }

    public SimpleResult getThirdPartResult() {
        return thirdPartResult;
    }

    public void setThirdPartResult(SimpleResult thirdPartResult) {
        this.thirdPartResult = thirdPartResult;
    }

    public String getInvodedMethod() {
        return invodedMethod;
    }

    public void setInvodedMethod(String invodedMethod) {
        this.invodedMethod = invodedMethod;
    }

    public String getSYSTEM_NAME() {
        return SYSTEM_NAME;
    }

    public void setSYSTEM_NAME(String SYSTEM_NAME) {
        this.SYSTEM_NAME = SYSTEM_NAME;
    }

    @Override
    public String toString() {
        // Builds text such as 调用CASHER:pay followed by the SUCCESS message; on failure it appends
        // either 错误码 and the code or, for DDDD, the nested result's own toString, so each level of
        // the chain adds one line.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("调用").append(SYSTEM_NAME).append(":").append(invodedMethod);
        if (success) {
            stringBuilder.append(SystemResultCode.SUCCESS.getMessage());
        } else {
            stringBuilder.append("出错，错误详情：");
            // Reached only when success is false, so a failed result needs a non-null resultCode
            // here or this throws NullPointerException.
            if (resultCode.equals(SystemResultCode.THIRD_PART_SYSTEM_ERROR.getValue())) {
                stringBuilder.append(SystemResultCode.THIRD_PART_SYSTEM_ERROR.getMessage());
                stringBuilder.append("\n\t");
                if (thirdPartResult != null) {
                    stringBuilder.append(thirdPartResult);
                } else {
                    stringBuilder.append("未知错误");
                }
            } else {
                stringBuilder.append("错误码：").append(resultCode);
            }
        }
        stringBuilder.append("\n");

        return stringBuilder.toString();
    }

    private boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Builds the chain CASHER -> PAY_CORE -> SETTLE_CORE, each outer level marked DDDD and
     * pointing to the next, round-trips it through Java serialization in a.txt and prints the
     * nested message; SYSTEM_NAME is set directly so no properties are needed. The last line
     * prints the SUCCESS code found by value AAAA.
     */
    public static void main(String[] args) throws Exception {

        SimpleResult simpleResult4 = new SimpleResult();
        simpleResult4.setSuccess(false);
        simpleResult4.setResultCode(SystemResultCode.REQUEST_PARAMETER_ERROR.getValue());
        simpleResult4.SYSTEM_NAME = "SETTLE_CORE";
        // 支付给的一个结果
        SimpleResult simpleResult5 = new SimpleResult();
        simpleResult5.setSuccess(false);
        simpleResult5.SYSTEM_NAME = "PAY_CORE";
        simpleResult5.setResultCode(SystemResultCode.THIRD_PART_SYSTEM_ERROR.getValue());
        simpleResult5.setThirdPartResult(simpleResult4);
        // cashier的一个结果
        SimpleResult simpleResult6 = new SimpleResult();
        simpleResult6.setSuccess(false);
        simpleResult6.SYSTEM_NAME = "CASHER";
        simpleResult6.setResultCode(SystemResultCode.THIRD_PART_SYSTEM_ERROR.getValue());
        simpleResult6.setThirdPartResult(simpleResult5);
        ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream("a.txt"));
        outputStream.writeObject(simpleResult6);
        ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream("a.txt"));
        System.out.println(objectInputStream.readObject());

        System.out.println(SystemResultCode.getByValue(SystemResultCode.class, "AAAA"));

    }
}
