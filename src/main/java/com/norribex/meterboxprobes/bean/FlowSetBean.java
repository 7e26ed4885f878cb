/*
 * Computes a scaled area once in the constructor and returns it through getVaule.
 */
package com.norribex.meterboxprobes.bean;

import com.tjy.Tools.log;

public class FlowSetBean {
  private   float coefficient;
    private   float length;
    private   float width;
    private   int area;
    private   float value;

    public FlowSetBean(boolean isRectangular, float coefficient, float length, float width, int area)
    {
        this.coefficient = coefficient;
        this.length = length;
        this.width = width;
        this.area = area;
        if(isRectangular){
            // Both sides are scaled before multiplying: length 2, width 3, coefficient 0.5 and
            // area 4 give 1 × 1.5 × 4 = 6.
            value = length*coefficient*width*coefficient*area;
            log.e("========="+area);
        }else{
            // Circle with the scaled length as radius, ignoring width and area: length 2 and
            // coefficient 0.5 give 3.14.
            value = (float) (3.14 * length*coefficient * length*coefficient);
        }

    }


    public float getVaule(){
        return value;
    }
}
