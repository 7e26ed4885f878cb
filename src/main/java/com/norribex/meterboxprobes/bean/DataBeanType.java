package com.norribex.meterboxprobes.bean;

/**
 * Kinds of stored records (an int column of HistoryBean and DataBean).
 */
public class DataBeanType {
    public static final int Standard = 0;
}
