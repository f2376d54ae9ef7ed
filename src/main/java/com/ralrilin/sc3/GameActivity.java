/*
 * Hosts the game screen full screen, takes the GameState owned by the GameView and connects the UI
 * thread to it. Touches go through onTouch: the first tap after loading hides the tip and starts
 * the game, and later taps reach GameState.onTouch. Both happen under the GameState lock that the
 * drawing thread also takes. The back key pauses the gun's heartbeat and asks for confirmation.
 * When GameState posts its end message, GameOverHandler copies the score fields into an intent for
 * EndActivity, releases the state and closes this activity.
 */
package com.ralrilin.sc3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class GameActivity extends Activity implements View.OnKeyListener, View.OnTouchListener {
    public GameOverHandler handler;
    private GameState state;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.game);
        
        GameView gameView = (GameView)findViewById(R.id.gameFrame);
        gameView.setOnTouchListener(this);
        
        state = gameView.state;
        
        // The handler is built here on the UI thread, so its messages are handled on the UI thread
        // even when the drawing thread sends them.
        state.handler = new GameOverHandler(new Intent(this, EndActivity.class));
        
        TextView tip = (TextView) findViewById(R.id.tip);
        tip.setText(getNextTip());
        
        /*
         * Регулируем громкость медиа потока
         */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Cycles a stored index through 0 to 6 and returns the string resource tip_<index>. A missing
     * key reads as 6, so the first tip is tip_0; after that 0 becomes 1, and so on, until 6
     * becomes 0 again. The new index is committed before the lookup.
     */
    private String getNextTip(){
        SharedPreferences opt = new ObscuredSharedPreferences(this, 
                getSharedPreferences("opt.dat", MODE_PRIVATE));
        int next = opt.getInt("TIP_NUMBER", 6);
        if (next == 6){
            next = 0;
        } else {
            next++;
        }
        SharedPreferences.Editor edit = opt.edit();
        edit.putInt("TIP_NUMBER", next);
        edit.commit();
        Resources r = getResources();
        int id = r.getIdentifier("tip_"+next, "string", getPackageName());
        return r.getString(id);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.gameFrame:
            if (state != null) {
                synchronized (state) {
                    // Taps before loading finishes are dropped; the first tap after it only starts
                    // the game and is not passed on.
                    if (!state.loaded) break;
                    if (!state.gameBegin) {
                        findViewById(R.id.tip).setVisibility(View.INVISIBLE);
                        state.gameBegin = true;
                    } else {
                        state.onTouch(event);
                    }
                }
            }
            break;
        }
        // Each touch event holds the UI thread for 32 ms before returning.
        try {
            Thread.sleep(32);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
    
    class GameOverHandler extends Handler {
        
        private Intent intent;

        public GameOverHandler(Intent intent) {
            this.intent = intent;
        }

        /**
         * Reads the counters before clear() releases the state; afterwards state is null, which
         * the touch and dialog code check for.
         */
        @Override
        public void handleMessage(Message msg) {
            // WIN is true only when no targets remain; the ratio extras are strings such as 12/20.
            intent.putExtra("WIN", state.targetsActive == 0);
            intent.putExtra("EXP", state.exp);
            intent.putExtra("TOTAL", state.hits+"/"+state.shoots);
            intent.putExtra("PERFECT", state.pHits+"/"+state.hits);
            intent.putExtra("GOOD", state.gHits+"/"+state.hits);
            intent.putExtra("HEADSHOTS", state.hHits+"/"+state.hits);
            intent.putExtra("HEADSHOTS_INT", state.hHits);
            intent.putExtra("PERFECT_INT", state.pHits);
            intent.putExtra("GOOD_INT", state.gHits);
            state.clear();
            state = null;
            startActivity(intent);
            finish();    
            super.handleMessage(msg);
        }
    }

    private void showExitConfirm() {
        final Resources res = getResources();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String confirm = res.getString(R.string.exit_confirm);
        String yes = res.getString(R.string.yes);
        String no = res.getString(R.string.no);
        builder.setMessage(confirm)
               .setCancelable(false)
               .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       finish();
                   }
               })
               .setNegativeButton(no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Resumes the heartbeat paused in onKeyDown before dismissing the dialog.
                       if (state != null && state.gun != null && 
                               state.gun.heartBeat != null) {
                           state.gun.heartBeat.onHold = false;
                       }
                        dialog.cancel();
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // For the back key super.onKeyDown is not called, so the activity stays open until the
        // dialog's yes button finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (state != null && state.gun != null && 
                    state.gun.heartBeat != null) {
                state.gun.heartBeat.onHold = true;
            }
            showExitConfirm();
        } else res = super.onKeyDown(keyCode, event);
        return res;
    }

}
