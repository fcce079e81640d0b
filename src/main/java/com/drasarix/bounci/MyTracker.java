/*
 * Lazily created singleton that turns game moments into TrackerBase calls: screen changes through
 * setScreen and events through createEvent. Score-based events label the score in thousands using
 * integer division, so 12345 becomes "Score 12K" and 999 becomes "Score 0K". The full score goes
 * as the numeric value.
 */
package com.drasarix.bounci;

public class MyTracker extends  TrackerBase {
    private static MyTracker myTracker = null;

    /**
     * ready, start and lost also switch the screen name before sending their event.
     */
    public void ready(){
        setScreen("Ready");
        createEvent("Ready", "Ready", "", 1);
    }

    public void start(){
        setScreen("Game");
        createEvent("Start", "Start", "", 1);
    }

    public void shoot(int balls){
        createEvent("Shoot", "Shoot", "Balls " + balls, balls);
    }

    public void lost(int score){
        setScreen("Finished");
        createEvent("Finished", "Finished", "Score " + score/1000 + "K", score);
    }

    public void replay(int score){
        createEvent("Replay", "Replay", "Score " + score/1000 + "K", score);
    }

    public void purchase(int score){
        createEvent("Purchase", "Attempt", "Score " + score/1000 + "K", score);
    }

    public void purchased(int score){
        createEvent("Purchase", "Purchased", "Score " + score/1000 + "K", score);
    }

    /**
     * A failure carries its reason as the label and zero as the value.
     */
    public void purchaseFail(String reason){
        createEvent("Purchase", "Fail", reason, 0L);
    }

    public void consumed(int score){
        createEvent("Purchase", "Consumed", "Score " + score/1000 + "K", score);
    }

    public static MyTracker instance(){
        if(myTracker == null){
            myTracker = new MyTracker();
        }
        return myTracker;
    }

    @Override
    public String getAppId() {
        return "com.drasarix.bounci";
    }
}
