/*
 * Process-wide settings for flow measurement, sample count and default language, kept in the
 * preferences file that MyConfig_Base opens. getInstance creates the single object lazily, but
 * Init must run with a Context before any setter, because saves go through the editor that Init
 * creates. Init loads every field from storage, and each setter updates its field and commits the
 * new value at once.
 */
package com.norribex.meterboxprobes.config;

import android.content.Context;

public class MeterBoxPorConfig extends MyConfig_Base {

    /**
     * Created on the first getInstance call and not replaced afterwards.
     */
    private static MeterBoxPorConfig instance = null;

    private final String Flow_Mode_One = "flow_mode_one";
    private final String Flow_Mode_Two = "flow_mode_two";
    private final String Flow_Mode_Three = "flow_mode_three";
    private final String Flow_Length = "flow_length";
    private final String Flow_Width = "flow_width";
    private final String Flow_Area = "flow_area";
    private final String Flow_Coefficient = "flow_coefficient";
    private final String Flow_Unit_Index = "flow_unit_index";

    private final static String Setup_default_Language = "Setup_default_Language";

    /**
     * Starting values: Init keeps them for the flow sizes, area and unit while nothing is stored.
     */
    private int flow_mode_one = 0;
    private int flow_mode_two = 0;
    private int flow_mode_three = 0;
    private int flow_length = 30;
    private int flow_width = 40;
    private int flow_area = 100;
    /**
     * Holds only until Init runs: Init reads the coefficient with a default of 1.0f, so with
     * nothing stored it becomes 1.0, not 0.12.
     */
    private float coefficient = 0.12f;
    private int flow_unit_index = 1;
    private String setup_default_language;

    /**
     * Sample count; Init falls back to 1 when nothing is stored, which matches this start value.
     */
    private int sampleNum = 1;
    private final String REEPSample = "REEPSample";

    //单例模式
    public static synchronized MeterBoxPorConfig getInstance() {
        if (instance == null) {
            instance = new MeterBoxPorConfig();
        }
        return instance;
    }

    @Override
    public void Init(Context context) {
        super.Init(context);
        // The three flow modes use the reader without a default, so a missing key gives 0.
        flow_mode_one = readInt(Flow_Mode_One);
        flow_mode_two = readInt(Flow_Mode_Two);
        flow_mode_three = readInt(Flow_Mode_Three);
        flow_length = readInt(Flow_Length, flow_length);
        flow_width = readInt(Flow_Width, flow_width);
        flow_area = readInt(Flow_Area, flow_area);
        sampleNum = readInt(REEPSample,1);
        // Unlike the other reads, this one writes "en" into storage when the key is absent, so
        // later runs find it stored.
        setup_default_language = readString(Setup_default_Language,"en");
        flow_unit_index =readInt(Flow_Unit_Index, flow_unit_index);
        coefficient = readFloat(Flow_Coefficient,1.0f);
    }

    public int getREEPSample() {
        return sampleNum;
    }

    public void setREEPSample(int value) {
        sampleNum = value;
        // The field changes first and saveInt commits synchronously, so the value survives a
        // restart as soon as this returns.
        saveInt(REEPSample,value);
    }

    public float getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(float value) {
        coefficient = value;
        saveFloat(Flow_Coefficient,value);
    }

    public int getFlow_unit_index() {
        return flow_unit_index;
    }

    public void setFlow_unit_index(int flow_unit_index) {
        this.flow_unit_index = flow_unit_index;
        saveInt(Flow_Unit_Index,flow_unit_index);
    }

    public int getFlow_mode_one() {
        return flow_mode_one;
    }

    public void setFlow_mode_one(int value) {
        flow_mode_one = value;
        saveInt(Flow_Mode_One,value);
    }
    public int getFlow_mode_two() {
        return flow_mode_two;
    }

    public void setFlow_mode_two(int value) {
        flow_mode_two = value;
        saveInt(Flow_Mode_Two,value);
    }
    public int getFlow_mode_three() {
        return flow_mode_three;
    }

    public void setFlow_mode_three(int value) {
        flow_mode_three = value;
        saveInt(Flow_Mode_Three,value);
    }

    public int getFlow_length() {
        return flow_length;
    }

    public void setFlow_length(int value) {
        flow_length = value;
        saveInt(Flow_Length,value);
    }

    public int getFlow_width() {
        return flow_width;
    }

    public void setFlow_width(int value) {
        flow_width = value;
        saveInt(Flow_Width,value);
    }
    public int getFlow_area() {
        return flow_area;
    }

    public void setFlow_area(int value) {
        flow_area = value;
        saveInt(Flow_Area,value);
    }
    public String getSetup_Default_language() {
        return setup_default_language;
    }

    public void setSetup_Default_language(String value) {
        setup_default_language = value;
        saveString(Setup_default_Language,value);
    }
}
