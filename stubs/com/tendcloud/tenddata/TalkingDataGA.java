// Stand-in for the TalkingData game analytics SDK that TalkingDataApi reports to.
// It sends nothing anywhere, it keeps every call it is told
// (init included) in order, and getRecords() hands them to a test.
package com.tendcloud.tenddata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class TalkingDataGA {

    private static final List<Record> records = new ArrayList<>();

    private TalkingDataGA() {
    }

    public static void init(String appKey, String channel) {
        add("init", appKey, channel);
    }

    public static void setAccount(String accountId) {
        add("setAccount", accountId);
    }

    public static void setLevel(int level) {
        add("setLevel", level);
    }

    public static void onReward(double amount, String reason) {
        add("onReward", amount, reason);
    }

    public static void onPurchase(String item, int number, double price) {
        add("onPurchase", item, number, price);
    }

    public static void onUse(String item, int number) {
        add("onUse", item, number);
    }

    public static void onBegin(String missionId) {
        add("onBegin", missionId);
    }

    public static void onCompleted(String missionId) {
        add("onCompleted", missionId);
    }

    public static void onFailed(String missionId, String cause) {
        add("onFailed", missionId, cause);
    }

    public static void onEvent(String eventId, String label) {
        add("onEvent", eventId, label);
    }

    /**
     * Everything told so far, oldest first (a copy).
     */
    public static synchronized List<Record> getRecords() {
        return Collections.unmodifiableList(new ArrayList<>(records));
    }

    private static synchronized void add(String name, Object... args) {
        records.add(new Record(name, args));
    }

    /**
     * One call: its method name and its arguments, e.g. onUse("gem", 2).
     */
    public static final class Record {
        public final String name;
        public final List<Object> args;

        Record(String name, Object[] args) {
            this.name = name;
            this.args = Collections.unmodifiableList(Arrays.asList(args));
        }

        @Override
        public String toString() {
            return name + args;
        }
    }
}
