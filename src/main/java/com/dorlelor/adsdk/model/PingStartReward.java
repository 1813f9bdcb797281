package com.dorlelor.adsdk.model;

/**
 * The reward a user earns by watching a rewarded video to its end.
 */
public class PingStartReward {
    private final String type;
    private final int amount;

    /**
     * Private, so every reward comes from success(); type and amount never change afterwards.
     */
    private PingStartReward(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public static PingStartReward success(String type, int amount) {
        return new PingStartReward(type, amount);
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
