/*
 * Six string constants naming attribute kinds such as channel, country and version; the class has
 * no other members or behavior.
 */
package com.milavia.components.entry;

/**
 * 订阅推送主题
 */
public class TRFcmTopic {

    public static final String TOPIC_CHANNEL = "channel";
    public static final String TOPIC_COUNTRY = "country";
    public static final String TOPIC_LANGUAGE = "language";
    public static final String TOPIC_BRAND = "brand";
    public static final String TOPIC_MODEL = "model";
    public static final String TOPIC_VERSION = "version";
}
