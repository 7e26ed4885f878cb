package com.norribex.meterboxprobes.bean;

/**
 * EventBus event posted after a history record was edited ("updateHistory").
 */
public class AddHistoryEvent {
    private final String type;

    public AddHistoryEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
