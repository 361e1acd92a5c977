/*
 * Unit tests for helpers that need no running service: request signing and its check, Base64 with
 * charsets, result objects whose codes are validated and chained through third-party results,
 * lookup of result codes, and ConcurrentHashSet's set behaviour.
 */
package cn.dorsalin.common;

import cn.dorsalin.common.util.ConcurrentHashSet;
import cn.dorsalin.common.util.ResultCodeTemplate;
import cn.dorsalin.common.util.result.SimpleResult;
import cn.dorsalin.common.util.result.resultCode.ResultCode;
import cn.dorsalin.common.util.result.resultCode.SystemResultCode;
import cn.dorsalin.common.util.security.Base64Util;
import cn.dorsalin.common.util.security.SignUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * 签名、Base64、结果对象与结果码、ConcurrentHashSet
 */
public class BasicsTest {

    @Test
    public void signsValuesInKeyOrderSkippingTokenSignAndEmpty() {
        // md5sum of "12k"
        String expected = "264cfe8c5b8828c31eeec3bb2fdb85d0";
        // Here sign("12", "k") equals the MD5 of "12k", so the key is appended after the value
        // string.
        assertEquals(expected, SignUtils.sign("12", "k"));

        Map<String, String> map = new HashMap<String, String>();
        map.put("b", "2");
        map.put("a", "1");
        map.put("token", "t");
        map.put("sign", "s");
        map.put("c", "");
        // The map must sign like "12": values are joined in key order, a then b, while token, sign
        // and the empty value under c are left out. HashMap iteration order is therefore not
        // relied on.
        assertEquals(expected, SignUtils.sign(map, "k"));

        JSONObject json = new JSONObject();
        json.putAll(map);
        // A JSONObject with the same entries must give the same digest as the plain map.
        assertEquals(expected, SignUtils.sign(json, "k"));

        // signCheck returns normally on a match; on a mismatch it throws a RuntimeException whose
        // message is the code 990004.
        SignUtils.signCheck(json, "k", expected);
        try {
            SignUtils.signCheck(json, "k", "babad3b67677da9135692fe7adcc423c");
            fail();
        } catch (RuntimeException e) {
            assertEquals("990004", e.getMessage());
        }
    }

    @Test
    public void base64RoundTripAndUnknownCharset() {
        String encoded = Base64Util.encode("结果码");
        assertEquals("结果码", Base64Util.decode(encoded));
        // An unknown charset name yields null rather than an exception.
        assertNull(Base64Util.encode("结果码", "NO-SUCH-CHARSET"));
    }

    @Test
    public void resultCodeRulesAndFailureChain() {
        SimpleResult inner = new SimpleResult();
        inner.setResultCode(SystemResultCode.REQUEST_PARAMETER_ERROR.getValue());
        inner.setSYSTEM_NAME("SETTLE_CORE");
        SimpleResult outer = new SimpleResult();
        outer.setResultCode(SystemResultCode.THIRD_PART_SYSTEM_ERROR.getValue());
        outer.setSYSTEM_NAME("PAY_CORE");
        outer.setThirdPartResult(inner);
        // Codes such as 0012 and the SystemResultCode values are accepted, after which the
        // third-party code is set again; 12 and 12ab below must throw with the message checked.
        outer.setResultCode("0012");
        outer.setResultCode(SystemResultCode.THIRD_PART_SYSTEM_ERROR.getValue());
        for (String bad : new String[]{"12", "12ab"}) {
            try {
                outer.setResultCode(bad);
                fail(bad);
            } catch (RuntimeException e) {
                assertEquals("结果码需要为四位纯数字", e.getMessage());
            }
        }
        // toString walks the chain: the outer line uses THIRD_PART_SYSTEM_ERROR's description,
        // then the third-party result follows on a tab-indented line showing its code CCCC. The
        // null after each system name comes from a field these results leave unset.
        assertEquals("调用PAY_CORE:null出错，错误详情：第三方系统错误\n\t调用SETTLE_CORE:null出错，错误详情：错误码：CCCC\n\n",
                outer.toString());
    }

    @Test
    public void lookUpResultCodesByValue() {
        assertSame(SystemResultCode.REQUEST_PARAMETER_ERROR, ResultCode.getByValue(SystemResultCode.class, "CCCC"));
        assertNull(ResultCode.getByValue(SystemResultCode.class, "ZZZZ"));
        // Both lookups return the same constant instance, checked with assertSame, and null for an
        // unknown key.
        assertSame(ResultCodeTemplate.SYSTEM_EXCEPTION, ResultCodeTemplate.getByValue("SYSTEM_EXCEPTION"));
        assertNull(ResultCodeTemplate.getByValue("NONE"));
    }

    @Test
    public void concurrentHashSetBehavesAsASet() {
        ConcurrentHashSet<String> set = new ConcurrentHashSet<String>();
        assertTrue(set.add("a"));
        // add reports false for a duplicate, as java.util.Set requires.
        assertFalse(set.add("a"));
        assertTrue(set.contains("a"));
        assertTrue(set.containsAll(Arrays.asList("a")));
        // containsAll is true only when every given element is present.
        assertFalse(set.containsAll(Arrays.asList("a", "b")));
        assertTrue(set.remove("a"));
        assertFalse(set.contains("a"));
    }
}
