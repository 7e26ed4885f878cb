package com.norribex.meterboxprobes.bean;

/**
 * EventBus event type the main screen subscribes to.
 */
public class MeterboxEvent {
}
