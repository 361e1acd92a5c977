/*
 * Extends the basic result with one Double value, for queries that return a single number.
 */
package cn.dorsalin.common.util.result;

public class NumberQueryResult extends SimpleResult {
    protected Double number;

    public Double getNumber() {
        return number;
    }

    public void setNumber(Double number) {
        this.number = number;
    }
}
