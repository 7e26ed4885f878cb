/*
 * Known meter types, each tied to a comma-separated list of model names; getMeterName returns that
 * list unsplit, and None carries "0".
 */
package com.norribex.meterboxprobes.devicetype;

public enum DeviceType {

    None("0"),
    DT72L("DT-72L,P40_SM,R1630"),
    DT72T1("DT-72T1,P10_SM"),
    DT72DP("DT-72DP,R1650"),
    DT72TK("DT-72TK,P11_SM,R1640"),
    DT72TH("DT-72TH,P20_SM,R1610"),
    DT72I("DT-72I,P15_SM,R1660"),
    DT72MC("DT-72MC,R1675"),
    DT72A("DT-72A,HWA 20BT,P60_SM,P65_SM,R1600"),
    DT72MR("DT-72MR,R1670"),
    DT72H("DT-72H,R1605"),
    DT72S("DT-72S,P50_SM,R1620"),
    DT72C("DT-72C"),
    DT72N("DT-72N"),

    ;



    private final String mName;

    public String getMeterName() {
        return mName;
    }

    DeviceType(String mName) {
        this.mName = mName;
    }
}
