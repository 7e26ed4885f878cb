package com.norribex.meterboxprobes.base;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the main screen: a Fragmentation host activity for the mode fragments.
 */
public class BaseSupportActivity extends SupportActivity {
}
