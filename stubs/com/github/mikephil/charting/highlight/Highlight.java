// Stand-in for MPAndroidChart's Highlight (MPAndroidChart is not served): the app only names it in a listener it leaves empty.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
