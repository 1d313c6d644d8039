/*
 * Runs one turn screen of a pass-the-device drawing game, driven by the "view" intent extra and
 * the "PlayerSetting" preferences. In sneak-peek mode it shows the previous player's drawing for
 * ViewTime+1 seconds, with a per-second countdown label and a progress wheel that a worker thread
 * sweeps on each tick, then opens DrawingActivity. In guess mode it runs only for the last player
 * in the queue: it shows the previous drawing and a hint, and compares the typed or emoji answer
 * against the stored word before opening ResultActivity. Several dialogs chain into each other,
 * and all read the current player from preferences and the player queue from save.bin.
 */
package com.lannoria.whocantdraw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.whocantdraw.R;
import com.lannoria.whocantdraw.helper.IO;
import com.lannoria.whocantdraw.model.Player;
import com.lannoria.whocantdraw.view.AutofitHelper;
import com.lannoria.whocantdraw.view.CustomDialogClass;
import com.lannoria.whocantdraw.view.ProgressWheel;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;

public class WordActivity extends FragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Private app directory; onCreate reads save.bin from it, and the double-back exit clears temp
     * images from it.
     */
    private File mydir;
    Context context;
    MediaPlayer mediaPlayer;

    //progressBar
    ProgressWheel progressWheel;
    /**
     * Holds "Current Player", "Current Round", "ViewTime", "The Word", "The Category" and "path",
     * which together drive every branch below.
     */
    SharedPreferences sharedPref;

    /**
     * Stops the sweep thread and cancels the countdown, so onFinish cannot start DrawingActivity
     * after this activity is gone, and frees the click sound.
     */
    @Override
    protected void onDestroy() {
        if (progressThread != null) {
            progressThread.interrupt();
        }
        if (viewtimer != null) {
            viewtimer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
    /**
     * Set by the first BACK press and cleared 2000 ms later by a posted runnable.
     */
    private boolean doubleBackToExitPressedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word);
        context = this;
        mydir = this.getDir("mydir", Context.MODE_PRIVATE);
        sharedPref = getSharedPreferences("PlayerSetting", Context.MODE_PRIVATE);

        //loading Queue
        try {
            // If loading throws, the exception is ignored and listPlayers keeps its earlier value,
            // which at first is the empty list.
            listPlayers = IO.loadQueue(new File(mydir.getPath() + "/save.bin"));
        }catch (Exception e){
        }

        // The queue position from preferences differs from playerSequenceNumber, which picks the
        // colour and the displayed player number.
        int truePlayerNum = listPlayers.get(sharedPref.getInt("Current Player", 0)).playerSequenceNumber;
        findViewById(R.id.backgroundBorderWord).setBackgroundColor(IO.getColor(context, truePlayerNum));
        AutofitHelper.create((TextView) findViewById(R.id.TextViewHint)).setMaxLines(1);

        // From round 1 on, a hand-over dialog shows the player's face before the mode screen; in
        // round 0 the mode screen opens directly.
        if (sharedPref.getInt("Current Round", 0) != 0) {
            nextPlayerWithFace();
        } else {
            nextPage();
        }
    }

    /**
     * The dialog cannot be cancelled by BACK or an outside touch, so its button is the only path
     * to the guess screen.
     */
    private void showGuessMsg() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptView1 = li.inflate(R.layout.guesstheanswer, null);
        final CustomDialogClass cdd = new CustomDialogClass(this, promptView1);
        promptView1.findViewById(R.id.backgroundgetready).setBackgroundColor(IO.getColor(context, listPlayers.get(sharedPref.getInt("Current Player", 0)).playerSequenceNumber));
        // A transparent window background lets only the inflated layout's own background show.
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cdd.show();
        cdd.setCanceledOnTouchOutside(false);
        cdd.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        cdd.setCancelable(false);

        promptView1.findViewById(R.id.rulesbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdd.cancel();
                showGuess();
            }
        });
    }
    /**
     * The "view" extra must be present: "1" runs the sneak peek and "2" runs the guess flow; any
     * other value leaves the screen idle.
     */
    public void nextPage(){
        String intention = getIntent().getExtras().getString("view");
        // The guess widgets are hidden so that only the drawing, the wheel and the countdown are
        // visible during the peek.
        if (intention.equals("1")) {
            findViewById(R.id.TextViewGuess).setVisibility(View.GONE);
            findViewById(R.id.TextViewHint).setVisibility(View.GONE);
            findViewById(R.id.msgBox).setVisibility(View.GONE);
            showSneekPeek();
        } else if (intention.equals("2")) {
            showGuessMsg();
            findViewById(R.id.menubutton).setVisibility(View.GONE);
        }
    }

    public void showSneekPeek(){
        LayoutInflater li = LayoutInflater.from(this);
        View promptView1 = li.inflate(R.layout.selectdrawing, null);
        final CustomDialogClass cdd = new CustomDialogClass(this, promptView1);
        promptView1.findViewById(R.id.backgroundgetready).setBackgroundColor(IO.getColor(context, listPlayers.get(sharedPref.getInt("Current Player", 0)).playerSequenceNumber));
        ((ImageView) promptView1.findViewById(R.id.imageKingOrLoser)).setImageResource(R.drawable.eyetri);
        ((TextView) promptView1.findViewById(R.id.TextViewSelectionDrawing)).setText("SNEAK PEEK!");
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cdd.show();
        cdd.setCanceledOnTouchOutside(false);
        cdd.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        cdd.setCancelable(false);

        // showPreviousDrawing starts the countdown before the dialog closes, so the timer is
        // already running when the drawing shows.
        promptView1.findViewById(R.id.rulesbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //button play click
                showPreviousDrawing();
                cdd.cancel();
            }
        });
    }

    /**
     * The button only dismisses and calls nextPage, so the mode chosen by the "view" extra follows
     * the hand-over.
     */
    private void nextPlayerWithFace() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptView1 = li.inflate(R.layout.nextplayer, null);
        final CustomDialogClass cdd = new CustomDialogClass(this, promptView1);
        //set player label "PASS DEVICE TO PLAYER", player.numb+1
        TextView tv = (TextView) promptView1.findViewById(R.id.TextViewPassDevice);
        int player = listPlayers.get(sharedPref.getInt("Current Player", 0)).playerSequenceNumber;
        // Adds 1 so the zero-based sequence number reads from 1, e.g. sequence 0 shows "PLAYER 1".
        tv.setText("PASS DEVICE\nTO PLAYER " + (player + 1));

        ImageView faceView = (ImageView) promptView1.findViewById(R.id.playerFacePreview);
        Uri myUri = Uri.parse(listPlayers.get(sharedPref.getInt("Current Player", 0)).faceImgURI);
        faceView.setImageURI(myUri);
        promptView1.findViewById(R.id.backgroundgetready).setBackgroundColor(IO.getColor(context, listPlayers.get(sharedPref.getInt("Current Player", 0)).playerSequenceNumber));
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cdd.show();
        cdd.setCanceledOnTouchOutside(false);
        cdd.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        cdd.setCancelable(false);

        promptView1.findViewById(R.id.rulesbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cdd.dismiss();
                nextPage();
            }

        });
    }
    private void showGuess(){
        // Only the last queue position may guess; for any earlier player this method does nothing,
        // and the screen stays as it is.
        if(sharedPref.getInt("Current Player", 0) == (listPlayers.size()-1)) {
            findViewById(R.id.TextViewGuess).setVisibility(View.VISIBLE);
            getPreviousDrawing();
            // Counts whitespace-separated tokens of the whole stored word, e.g. "ice cream" gives
            // a hint of 2.
            int wordCount = CountWords(sharedPref.getString("The Word", ""));
            ((TextView) findViewById(R.id.TextViewHint)).setText("Hint: " + wordCount + " WORD , " + sharedPref.getString("The Category", ""));
            initGuess();
        }
    }

    /**
     * The answer box first slides near the screen bottom, and moves up only once the answer field
     * is touched.
     */
    public void initGuess(){
        final Point p = IO.getScreenSize(getWindowManager().getDefaultDisplay());
        final View ll = findViewById(R.id.msgBox);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.layoutC);
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        // The target sits 50 px plus layoutC's bottom margin above the bottom edge, minus the
        // box's own height; the 1.5 overshoot makes it bounce past and settle.
        ll.animate().translationY(p.y - ll.getHeight() - 50 - llp.bottomMargin)
                .setDuration(200)
                .setInterpolator(new OvershootInterpolator(1.5f));

        ( (EditText) findViewById(R.id.editTextAnswer)).setInputType(InputType.TYPE_NULL);

        // The field starts as TYPE_NULL, so no keyboard opens until this listener picks emoji or
        // text input.
        findViewById(R.id.editTextAnswer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Integer division runs first, e.g. p.y 1920 gives 480 * 1.5 = 720 px.
                ll.animate().translationY(p.y/4 * 1.5f);
                // The Emoji category uses the emoji grid in place of the system keyboard, so the
                // answer is an emoji.
                if(sharedPref.getString("The Category", "").equals("Emoji")) {
                    findViewById(R.id.emojiKeyboard).setVisibility(View.VISIBLE);
                }else{
                    ((EditText) findViewById(R.id.editTextAnswer)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                }
                // Registered again on each touch, which replaces the earlier listener, so GO stays
                // inert until the field has been touched once.
                findViewById(R.id.imageViewGO).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Each click frees the previous player before creating a new one, so only
                        // one player is held at a time.
                        if (mediaPlayer != null) mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(context, R.raw.clicking);
                        mediaPlayer.start();

                        EditText et = (EditText) findViewById(R.id.editTextAnswer);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                        String input = et.getText().toString().trim();
                        // An empty or blank answer is ignored and the screen stays open.
                        if(!input.equals("")) {
                            boolean answer = false;
                            // "The Word" can hold several accepted answers joined by ":", e.g.
                            // "car:automobile" accepts "Car" because equalsIgnoreCase ignores
                            // case.
                            String[] answerArray = sharedPref.getString("The Word", "").split(":");
                            for (String temp : answerArray) {
                                if (temp.equalsIgnoreCase(input.trim())) {
                                    answer = true;
                                }
                            }
                            // The verdict and the raw guess go to ResultActivity, and finish
                            // removes this screen from the back stack.
                            Intent intent = new Intent(WordActivity.this, ResultActivity.class);
                            intent.putExtra("ANSWER", answer);
                            intent.putExtra("GuessWord", input);
                            startActivity(intent);
                            finish();
                        }
                    }
                });

                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor.
                return false;
            }
        });
    }

    /**
     * True when the current player has a stored face image URI, an empty string meaning none.
     */
    protected boolean playerGotFace() {
        return !listPlayers.get(sharedPref.getInt("Current Player", 0)).faceImgURI.equals("");
    }

    //for showing previous thing
    private void showPreviousDrawing() {
        // The drawing is loaded first, then the sweep runnable is built, and the timer starts
        // last, so onTick finds progressWheel and progressRunnable already set.
        getPreviousDrawing();
        // 360 is total progress
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                running = true;
                // Steps of 6 from 0 make 61 increments before progress passes 360, about 0.9 s at
                // 15 ms each, so a sweep fits within one tick.
                while (progress < 361) {
                    progressWheel.incrementProgress();
                    progress += 6;
                    try {
                        Thread.sleep(15);
                    } catch (InterruptedException e) {
                        // An interrupt from onDestroy ends the sweep early, and running is still
                        // reset below.
                        break;
                    }
                }
                running = false;
            }
        };

        progressWheel = (ProgressWheel)findViewById(R.id.progressWheel2);
        progressWheel.setVisibility(View.VISIBLE);
        findViewById(R.id.playCount).setVisibility(View.VISIBLE);
        // The extra second makes the truncated label start near ViewTime, e.g. ViewTime 3 gives
        // 4000 ms and the label reads about 3, 2, 1.
        int sec = sharedPref.getInt("ViewTime", 0)+1;
        viewtimer = new viewTimer(sec * 1000, 1000);
        viewtimer.start();

    }
    //for emoji
    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace((EditText) findViewById(R.id.editTextAnswer));
    }

    /**
     * The field is cleared first, so it holds one emoji at a time, centred.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        ((EditText) findViewById( R.id.editTextAnswer)).setText("");
        ((EditText) findViewById( R.id.editTextAnswer)).setGravity(Gravity.CENTER_HORIZONTAL);

        EmojiconsFragment.input((EditText) findViewById(R.id.editTextAnswer), emojicon);
    }

    //progress wheel state
    protected int progress;

    /**
     * Built in showPreviousDrawing and started on a new Thread by each onTick.
     */
    Runnable progressRunnable;
    Thread progressThread;
    /**
     * Written by the sweep thread; onTick starts a new sweep only while this is false.
     */
    protected boolean running;

    /**
     * Re-reads the queue from the directory stored under "path", which may differ from mydir, and
     * shows the drawing of the queue position one before the current one.
     */
    private void getPreviousDrawing() {
        sharedPref = getSharedPreferences("PlayerSetting", Context.MODE_PRIVATE);

        //loading Queue
        try {
            listPlayers = IO.loadQueue(new File(sharedPref.getString("path", "") + "/save.bin"));
        }catch (Exception e){
        }

        // "Current Player" must be at least 1 here; an empty URI for this round leaves playerArt
        // unchanged.
        if(!(listPlayers.get(sharedPref.getInt("Current Player", 0) - 1).drawingImgURI.get(sharedPref.getInt("Current Round", 0)).equals(""))) {
            ImageView drawView = (ImageView) findViewById(R.id.playerArt);
            Uri myUri = Uri.parse(listPlayers.get(sharedPref.getInt("Current Player", 0) - 1).drawingImgURI.get(sharedPref.getInt("Current Round", 0)));
            drawView.setImageURI(myUri);
        }
    }

    private int CountWords(String in) {
        String trim = in.trim();
        if (trim.isEmpty())
            return 0;
        // A leading or trailing space is already trimmed, so "  a  b " counts 2 rather than 3.
        return trim.split("\\s+").length;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.word, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // A second BACK within 2000 ms clears temp images in mydir and kills the whole process,
        // not only this activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            IO.clearTempImage(mydir);
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please tap BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Null after onClickMenu until resume creates a fresh timer.
     */
    viewTimer viewtimer;
    /**
     * Seconds left on the countdown label when the game was paused.
     */
    int tempViewTime;

    /**
     * The countdown is cancelled and its remaining seconds parsed from the label, so resuming
     * restarts from what the player last saw.
     */
    public void onClickMenu(View v){
        viewtimer.cancel();
        viewtimer = null;
        tempViewTime = Integer.parseInt((String) ((TextView)findViewById(R.id.playCount)).getText());

        LayoutInflater li = LayoutInflater.from(this);
        View promptView1 = li.inflate(R.layout.pause, null);
        final CustomDialogClass cdd = new CustomDialogClass(this, promptView1);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cdd.show();
        cdd.setCanceledOnTouchOutside(false);
        cdd.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        cdd.setCancelable(false);

        //resume clicked
        promptView1.findViewById(R.id.resumebuttonpause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Uses the same +1 as showPreviousDrawing, e.g. a label of 2 resumes with 3000 ms.
                viewtimer = new viewTimer((tempViewTime+1) * 1000, 1000);
                viewtimer.start();
                cdd.dismiss();
            }
        });
        //make another game
        promptView1.findViewById(R.id.restartbuttonpause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(WordActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * One countdown for the viewing time: each tick updates the label and starts a wheel sweep,
     * and its end hands off to DrawingActivity.
     */
    public class viewTimer extends CountDownTimer {
        public viewTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            Intent intent = new Intent(WordActivity.this, DrawingActivity.class);
            startActivity(intent);
            finish();
        }
        @Override
        public void onTick(long millisUntilFinished) {
            TextView mTextField = (TextView) findViewById(R.id.playCount);
            // Integer division truncates, so 2999 ms left shows "2".
            mTextField.setText(millisUntilFinished / 1000 + "");
            // Start progress
            if (!running) {

                // Resets the wheel and counter, then starts a thread for the next sweep.
                progress = 0;
                progressWheel.resetCount();
                progressThread = new Thread(progressRunnable);
                progressThread.start();

            }
        }
    }

    /**
     * The player queue indexed by "Current Player"; it is replaced each time save.bin loads.
     */
    ArrayList<Player> listPlayers = new ArrayList<Player>();
}
