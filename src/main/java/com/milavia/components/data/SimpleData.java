/*
 * Concrete BaseData that carries only a code; its args stay null until setArgs.
 */
package com.milavia.components.data;

public class SimpleData extends BaseData {

    public SimpleData(int code) {
        super(code);
    }
}
