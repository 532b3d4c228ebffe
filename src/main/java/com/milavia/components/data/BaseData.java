/*
 * Abstract holder of an integer code fixed at construction, plus an optional argument array that
 * can be set later and read back.
 */
package com.milavia.components.data;

public abstract class BaseData {

    private int code;

    private Object[] args;

    public BaseData(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }
}
