/*
 * Turns a JSON string into an instance of a given class, either through Gson, reached by
 * reflection when that class is on the classpath, or otherwise through a small org.json walker.
 * fromJson picks the path once via initParserMode. The walker pairs each JSON key with a
 * one-argument setter and recurses into nested objects and arrays through parseObject and
 * parseArray. Any exception on either path makes fromJson return null rather than throw.
 */
package com.transsion.updater;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBeanParser {
    /**
     * 0 means not yet detected, 1 the org.json walker, 2 Gson; initParserMode sets it once and it
     * keeps that value for the life of the process.
     */
    private static int parserMode = 0;
    /**
     * Created by the first Gson parse and reused by every later call.
     */
    private static Object gsonInstance = null;
    static final Class[] primitiveTypes = new Class[]{Integer.TYPE, Float.TYPE, Double.TYPE, Byte.TYPE, Long.TYPE, Integer.class, Float.class, Double.class, Byte.class, Long.class, String.class};

    private static void initParserMode() {
        if (parserMode == 0) {
            try {
                Class.forName("com.google.gson.Gson");
                parserMode = 2;
            } catch (ClassNotFoundException e) {
                parserMode = 1;
            }
        }

    }

    /**
     * Builds klass through its no-argument constructor. For each key it derives a setter name, so
     * key updateType gives setUpdateType, and accepts only a public one-parameter method declared
     * by klass itself, which means inherited setters are ignored. Keys with no matching setter are
     * skipped.
     */
    private static Object parseObject(JSONObject jsonObject, Class klass) throws IllegalAccessException, InstantiationException, InvocationTargetException, JSONException {
        Object object = klass.newInstance();
        Method[] methods = klass.getMethods();

        String key;
        for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
            key = (String) iterator.next();
            // An empty key throws here from substring, which aborts the whole parse, so fromJson
            // returns null.
            String methodName = "set" + key.substring(0, 1).toUpperCase() + key.substring(1, key.length());
            Method setter = null;

            for (int value = 0; value < methods.length; ++value) {
                if (methodName.equals(methods[value].getName()) && methods[value].getParameterTypes().length == 1 && methods[value].getDeclaringClass().equals(klass)) {
                    setter = methods[value];
                    break;
                }
            }

            if (setter != null) {
                Object value1 = jsonObject.get(key);
                if (value1 instanceof JSONObject) {
                    value1 = parseObject((JSONObject) value1, setter.getParameterTypes()[0]);
                } else if (value1 instanceof JSONArray) {
                    value1 = parseArray((JSONArray) value1, setter.getParameterTypes()[0]);
                }
                Class paramType = setter.getParameterTypes()[0];
                // Method.invoke only unboxes and widens, so org.json numbers are converted first.
                // A Double bound for a float setter becomes a Float, and an Integer 3 bound for a
                // Long setter becomes 3L; without this, those calls would throw.
                if (value1 instanceof Number) {
                    if (paramType == Float.TYPE || paramType == Float.class) {
                        value1 = Float.valueOf(((Number) value1).floatValue());
                    } else if (paramType == Double.TYPE || paramType == Double.class) {
                        value1 = Double.valueOf(((Number) value1).doubleValue());
                    } else if (paramType == Long.class && value1 instanceof Integer) {
                        value1 = Long.valueOf(((Number) value1).longValue());
                    }
                }

                // A value that still does not fit the parameter, such as a string for an int
                // setter, raises IllegalArgumentException. That exception is dropped, so the field
                // keeps its default and the remaining keys are still set.
                try {
                    setter.setAccessible(true);
                    setter.invoke(object, value1);
                } catch (IllegalArgumentException e) {

                }
            }
        }

        return object;
    }

    /**
     * Creates an array of klass's component type sized to the JSON array and fills it index by
     * index, recursing for nested objects and arrays; klass must be an array class. Plain values
     * are stored as they are, so an element that cannot convert to the component type throws out
     * of the parse.
     */
    private static Object parseArray(JSONArray jsonArray, Class klass) throws IllegalAccessException, InstantiationException, InvocationTargetException, JSONException {
        Object object = Array.newInstance(klass.getComponentType(), jsonArray.length());

        for (int i = 0; i < jsonArray.length(); ++i) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                Array.set(object, i, parseObject((JSONObject) value, klass.getComponentType()));
            } else if (value instanceof JSONArray) {
                Array.set(object, i, parseArray((JSONArray) value, klass.getComponentType()));
            } else {
                Array.set(object, i, value);
            }
        }

        return object;
    }

    public static <T> T fromJson(String jsonString, Class<T> klass) {
        initParserMode();
        switch (parserMode) {
            case 1:
                try {
                    // Array classes go to parseArray and every other class goes to parseObject.
                    return klass.isArray() ? (T) parseArray(new JSONArray(jsonString), klass) : (T) parseObject(new JSONObject(jsonString), klass);
                } catch (Exception ignored) {
                }
                break;
            case 2:
                try {
                    Class GSON_CLASS = Class.forName("com.google.gson.Gson");
                    if (gsonInstance == null) {
                        gsonInstance = GSON_CLASS.newInstance();
                    }
                    Method fromJsonMethod = GSON_CLASS.getMethod("fromJson", String.class, Class.class);
                    fromJsonMethod.setAccessible(true);
                    return (T) fromJsonMethod.invoke(gsonInstance, jsonString, klass);
                } catch (Exception ignored) {
                }
        }

        return null;

    }
}
