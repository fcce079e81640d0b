/*
 * Keeps the running score, ball count and best score, and mirrors them into three TextViews. Score
 * and ball changes go as messages through a Handler made in the constructor, so the labels update
 * on that thread whatever thread calls scorePoint, collectBall or reset. The best score is kept as
 * decimal text in the private file highscore. save folds the current score into it first, and load
 * parses it back and sets the best label directly.
 */
package com.drasarix.bounci;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class Scoreboard {

    private static final int BALLS_UPDATE = 0;
    private static final int SCORE_UPDATE = 1;

    private final Handler handler;
    private final TextView scoreLabel;
    private final TextView ballsLabel;
    private final TextView bestLabel;
    private int score = 0;
    private int balls = 1;
    private int highscore = 0;
    private Paint ballsPaint;
    static final String FILENAME = "highscore";

    public Scoreboard(TextView scoreLabel, TextView ballsLabel, TextView bestLabel){
        this.scoreLabel = scoreLabel;
        this.ballsLabel = ballsLabel;
        this.bestLabel = bestLabel;
        final Scoreboard scoreboard = this;
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one, normally the UI thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                // arg1 carries the value, so 3 balls show as "x3". Any code other than
                // BALLS_UPDATE is shown as the score.
                if(msg.what == BALLS_UPDATE){
                    scoreboard.ballsLabel.setText("x" + msg.arg1);
                }else{
                    scoreboard.scoreLabel.setText(Integer.toString(msg.arg1));
                }
                super.handleMessage(msg);
            }
        };
    }

    public int getHighscore(){
        return highscore;
    }

    private void sendMessage(int what, int value){
        Message msg = handler.obtainMessage(what, value, 0);
        handler.sendMessage(msg);
    }

    public void collectBall(){
        this.balls += 1;
        sendMessage(BALLS_UPDATE, balls);
    }

    public void scorePoint(){

        score += 1;
        sendMessage(SCORE_UPDATE, score);
    }

    public int getScore(){
        return this.score;
    }

    public int getBalls(){
        return this.balls;
    }

    public void save(Context context){
        // With highscore 50 and score 72 the file receives "72"; with score 30 it gets "50" again.
        highscore = Math.max(this.highscore, this.score);
        FileOutputStream fo = null;
        try {
            fo = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        }catch(FileNotFoundException exception){
            return;
        }
        try{
            fo.write(("" + highscore).getBytes());
        }catch(IOException exception){

        }
        try{
            fo.close();
        }catch(IOException exception){

        }
    }

    public void load(Context context){
        FileInputStream fi = null;
        try {
            fi = context.openFileInput(FILENAME);
        }catch(FileNotFoundException exception){
            return;
        }
        try{
            byte[] bytes = new byte[1000];
            int read = fi.read(bytes);
            // An empty file, or text that is not an integer, leaves both highscore and the label
            // unchanged.
            if(read > 0){
                String text = new String(bytes, 0, read);
                highscore = Integer.parseInt(text);
                bestLabel.setText(Integer.toString(highscore));
            }
        }catch(IOException | NumberFormatException exception){

        }
        try{
            fi.close();
        }catch(IOException exception){

        }
    }

    public void reset(){
        reset(1,0);
    }

    /**
     * Both messages go out so the labels match the restored values.
     */
    public void reset(int balls, int score){
        this.balls = balls;
        this.score = score;
        sendMessage(SCORE_UPDATE, score);
        sendMessage(BALLS_UPDATE, balls);
    }
}
