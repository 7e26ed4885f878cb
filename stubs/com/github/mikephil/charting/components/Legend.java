// Stand-in for MPAndroidChart's Legend (MPAndroidChart is not served): only switched off by the app.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
