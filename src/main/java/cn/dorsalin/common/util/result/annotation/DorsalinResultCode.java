/*
 * Marker annotation allowed only on types; with no @Retention it keeps the default CLASS
 * retention, so it is not visible through runtime reflection.
 */
package cn.dorsalin.common.util.result.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface DorsalinResultCode {
}
