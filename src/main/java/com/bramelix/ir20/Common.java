/*
 * Shared preference keys for the alarm limits, connection mode and BLE entry, plus the default
 * high and low alarm temperatures.
 */
package com.bramelix.ir20;

public class Common {
    //设置项的键
    public static final String setkey_alarmh = "alarmh";
    public static final String setkey_alarml = "alarml";
    public static final String setkey_alarmv = "alarmv";
    public static final String setkey_slianjfs = "slianjfs";
    public static final String setkey_ssetble = "ssetble";
    //报警温度默认值
    public static final float default_alarmh = 37.3f;
    public static final float default_alarml = 35.0f;
}
