/*
 * Forwards game analytics calls, whose arguments all arrive as strings, to the TalkingDataApi
 * instance returned by DyLib.getTalkingDataApi(). build must run first; every other method checks
 * isBuild and, if it is false, prints a stack trace and returns without recording anything.
 * Numeric text is parsed here before forwarding, so malformed numbers throw from the parse back to
 * the caller.
 */
package org.cocos2dx.javascript;

import com.melvilia.game.library.open.DyLib;
import com.melvilia.game.library.sdk.talkingdata.TalkingDataApi;

public class TalkingDataHelp {

    public static void build(String appKey, String channel) {

        // The API object is fetched from DyLib on every call, so this class keeps no state of its
        // own.
        TalkingDataApi talkingDataApi = DyLib.getTalkingDataApi();

        // Key and channel are set before build() so the build sees both values.
        talkingDataApi.setAppKey(appKey);

        talkingDataApi.setChannel(channel);

        talkingDataApi.build();

    }

    public static void setAccount(String account) {

        TalkingDataApi talkingDataApi = DyLib.getTalkingDataApi();

        if (!talkingDataApi.isBuild()) {
            // The Throwable is only created to print a trace; nothing is thrown, so the caller
            // returns normally and the event is dropped.
            new Throwable("Talking is uninitialized ").printStackTrace();
            return;
        }

        // The account is bound to the context returned by AndroidHelper.getContext().
        talkingDataApi.setAccount(AndroidHelper.getContext(), account);
    }

    public static void setLevel(String level) {

        TalkingDataApi talkingDataApi = DyLib.getTalkingDataApi();

        if (!talkingDataApi.isBuild()) {
            new Throwable("Talking is uninitialized ").printStackTrace();
            return;
        }

        // Level must be integer text: "3" gives 3, while "3.5", "" or null throw
        // NumberFormatException.
        talkingDataApi.setLevel(AndroidHelper.getContext(), Integer.parseInt(level));
    }

    /*
     *
     * param 1 {string} amount
     *
     * param 2 {string} reason
     *
     * */
    public static void onReward(String amount, String reason) {

        TalkingDataApi talkingDataApi = DyLib.getTalkingDataApi();

        if (!talkingDataApi.isBuild()) {
            new Throwable("Talking is uninitialized ").printStackTrace();
            return;
        }
        // Amount may be whole or decimal, e.g. "5" or "2.5"; null throws NullPointerException from
        // Double.parseDouble.
        talkingDataApi.onReward(Double.parseDouble(amount), reason);
    }

    /*
     *
     * param 1 {string} item
     *
     * param 2 {string} number
     *
     * param 3 {string} amount
     *
     * */
    public static void onPurchase(String item, String number, String amount) {

        TalkingDataApi talkingDataApi = DyLib.getTalkingDataApi();

        if (!talkingDataApi.isBuild()) {
            new Throwable("Talking is uninitialized ").printStackTrace();
            return;
        }

        // number must be integer text while amount may be decimal, e.g. "2" and "9.99".
        talkingDataApi.onPurchase(item, Integer.parseInt(number), Double.parseDouble(amount));
    }

    /*
     *
     * param 1 {string} item
     *
     * param 2 {string} amount
     *
     * */
    public static void onUse(String item, String amount) {

        TalkingDataApi talkingDataApi = DyLib.getTalkingDataApi();

        if (!talkingDataApi.isBuild()) {
            new Throwable("Talking is uninitialized ").printStackTrace();
            return;
        }

        // Unlike onPurchase, amount here must be integer text: "2" works but "1.5" throws
        // NumberFormatException.
        talkingDataApi.onUse(item, Integer.parseInt(amount));
    }

    /*
     *
     * param 1 {string} missionId
     *
     * */
    public static void onBegin(String missionId) {

        TalkingDataApi talkingDataApi = DyLib.getTalkingDataApi();

        if (!talkingDataApi.isBuild()) {
            new Throwable("Talking is uninitialized ").printStackTrace();
            return;
        }

        // The mission id is passed unparsed, so the guard above is the only early exit.
        talkingDataApi.onBegin(missionId);
    }

    /*
     *
     * param 1 {string} missionId
     *
     * */
    public static void onCompleted(String missionId) {

        TalkingDataApi talkingDataApi = DyLib.getTalkingDataApi();

        if (!talkingDataApi.isBuild()) {
            new Throwable("Talking is uninitialized ").printStackTrace();
            return;
        }

        talkingDataApi.onCompleted(missionId);
    }

    /*
     *
     * param 1 {string} missionId
     *
     * param 2 {string} cause
     *
     * */
    public static void onFailed(String missionId, String cause) {

        TalkingDataApi talkingDataApi = DyLib.getTalkingDataApi();

        if (!talkingDataApi.isBuild()) {
            new Throwable("Talking is uninitialized ").printStackTrace();
            return;
        }

        // The failure cause is forwarded as given, alongside the same mission id used for onBegin.
        talkingDataApi.onFailed(missionId, cause);
    }

    /*
     *
     * param 1 {string} eventId
     *
     * param 2 {string} label
     *
     * */
    public static void onEvent(String eventId, String label) {
        TalkingDataApi talkingDataApi = DyLib.getTalkingDataApi();
        if (!talkingDataApi.isBuild()) {
            new Throwable("Talking is uninitialized ").printStackTrace();
            return;
        }
        // Both event id and label are passed through unchanged.
        talkingDataApi.onEvent(eventId, label);
    }

}
