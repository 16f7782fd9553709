/*
 * Runs a screen where the user unlocks three addons, each through a two-step dialog, before moving
 * on to MainThree. Each addon button first checks connectivity, then stores a step code in
 * pendingAction and calls runStep, which builds a "Get the Addon" dialog. That dialog's button
 * sets the follow-up code and calls showAdThenRunStep, which shows an IronSource interstitial when
 * one is ready and calls runStep after it closes or fails to show, or calls it at once otherwise.
 * The follow-up step waits, swaps in a "Completed" dialog, and that dialog's Close button sets the
 * addon's done flag. The continue button needs all three flags and goes through the same ad path
 * with code 9, which opens MainThree.
 */
package com.ixrarex.vanilla.screens;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrarex.vanilla.R;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

/**
 * Keeps its state in fields because clicks, delayed runnables and ad callbacks all run later on
 * the main thread and act on whatever pendingAction and the dialog fields hold at that moment.
 */
public class MainTwo extends AppCompatActivity
{
    /**
     * Main-screen buttons. Each addon button changes its text to "Completed" and its colour once
     * that addon's Close button is tapped.
     */
    private Button addonAButton;
    private Button addonBButton;
    private Button addonCButton;
    private Button rateButton;
    private Button completeButton;

    // 1-3 open an addon dialog, 6-8 finish that addon, 9 moves on to the next screen
    private int pendingAction = 0;

    /**
     * Builder and inflated content of the dialog built most recently. Each runStep step that shows
     * a dialog replaces both.
     */
    private AlertDialog.Builder dialogBuilder;
    private View dialogView;

    /**
     * Views of the dialog built most recently. Steps 6, 7 and 8 first show a spinner through these
     * on the open "Get the Addon" dialog, so step 1, 2 or 3 must have run before them.
     */
    private Button actionButton;
    private ProgressBar progressBar;
    private TextView statusText;
    private AlertDialog currentDialog;
    private LayoutInflater inflater;

    /**
     * Set only by the Close button of each addon's "Completed" dialog and never reset here. The
     * continue button checks all three.
     */
    private boolean addonADone = false;
    private boolean addonBDone = false;
    private boolean addonCDone = false;

    @Override
    protected void onResume()
    {
        super.onResume();
        // Tells the IronSource SDK that the activity is in the foreground, since the SDK tracks
        // the activity lifecycle for showing ads.
        IronSource.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with onResume so the SDK knows the activity is no longer in front.
        IronSource.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_two);
        // Keeps the screen on while this window is visible, including during the 4600 ms waits in
        // runStep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        addonAButton = findViewById(R.id.idbuttongetaddona);
        addonBButton = findViewById(R.id.idbuttongetaddonb);
        addonCButton = findViewById(R.id.idbuttongetaddonc);
        rateButton = findViewById(R.id.idbuttongetaddonc2);
        completeButton = findViewById(R.id.dif94);

        addonAButton.setOnClickListener(v -> {
            // An active network is required before any addon step starts. getActiveNetworkInfo
            // returns null when there is no network, so both the null check and isConnected are
            // needed.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                // Code 1 makes runStep open addon A's first dialog. No ad is shown at this step;
                // the ad comes when that dialog's button is tapped.
                pendingAction = 1;
                runStep();
            } else {
                Toast.makeText(MainTwo.this, "Internet signal lost", Toast.LENGTH_SHORT).show();
            }
        });
        // Same as addon A but with code 2, whose dialog leads on to code 7 and addonBDone.
        addonBButton.setOnClickListener(v -> {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                pendingAction = 2;
                runStep();
            } else {
                Toast.makeText(MainTwo.this, "Internet signal lost", Toast.LENGTH_SHORT).show();
            }
        });
        // Same as addon A but with code 3, whose dialog leads on to code 8 and addonCDone.
        addonCButton.setOnClickListener(v -> {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                pendingAction = 3;
                runStep();
            } else {
                Toast.makeText(MainTwo.this, "Internet signal lost", Toast.LENGTH_SHORT).show();
            }
        });
        rateButton.setOnClickListener(v -> {
            // Opens this app's own store page through the market scheme. NO_HISTORY keeps the
            // store activity off the back stack once it is left, and MULTIPLE_TASK with
            // NEW_DOCUMENT opens it as a separate task.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try
            {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                // When no app handles market links, the same page opens over http in whatever
                // handles web links.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
                // After 2000 ms the rate button takes the done colour. This happens whether or not
                // the user rated, because nothing reports back from the store.
                new Handler().postDelayed(() -> {
                    if(rateButton != null)
                    {
                        rateButton.setBackgroundColor(getResources().getColor(R.color.bluedone));
                    }
                }, 2000);
        });
        completeButton.setOnClickListener(v -> {
            // Moving on also requires a connected network, checked the same way as for the addon
            // buttons.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                // All three addons must have been closed from their Completed dialogs. For
                // example, with A and B done but not C, only the "Complete all" toast shows.
                if(addonADone && addonBDone && addonCDone) {
                    pendingAction = 9;
                    // This goes through the ad path. MainThree opens after the interstitial closes
                    // or fails to show, or at once when no ad is ready.
                    showAdThenRunStep();
                } else {
                    Toast.makeText(MainTwo.this, "Complete all", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainTwo.this, "Internet signal lost", Toast.LENGTH_SHORT).show();
            }
        });
        // The continue button stays hidden for the first 2000 ms after creation. The Handler uses
        // the main thread's looper here, so the visibility change runs on the UI thread.
        completeButton.setVisibility(View.GONE);
        new Handler().postDelayed(() -> {
            completeButton.setVisibility(View.VISIBLE);
        }, 2000);

    }

    /**
     * Runs the step in pendingAction, showing an interstitial first when one is ready. The step
     * itself runs in runStep, so pendingAction must be set before this is called.
     */
    private void showAdThenRunStep()
    {
        // When an ad is loaded, runStep waits for the listener callbacks. The listener is set
        // before showInterstitial so that the callbacks from this show reach it.
        if(IronSource.isInterstitialReady())
        {
            IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener()
            {
                @Override
                public void onAdReady(AdInfo adInfo) {}
                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError) {}
                @Override
                public void onAdOpened(AdInfo adInfo) {}

                @Override
                public void onAdShowSucceeded(AdInfo adInfo) {}

                @Override
                public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo)
                {
                    // No close follows a failed show, so the pending step runs here.
                    runStep();
                }

                @Override
                public void onAdClicked(AdInfo adInfo) {}

                @Override
                public void onAdClosed(AdInfo adInfo)
                {
                    // Replaces this listener with one that does nothing, so that closing a later
                    // interstitial does not run runStep again from here.
                    IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener()
                    {
                        @Override
                        public void onAdReady(AdInfo adInfo) {}

                        @Override
                        public void onAdLoadFailed(IronSourceError ironSourceError) {}

                        @Override
                        public void onAdShowSucceeded(AdInfo adInfo) {}

                        @Override
                        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {}

                        @Override
                        public void onAdOpened(AdInfo adInfo) {}

                        @Override
                        public void onAdClicked(AdInfo adInfo) {}

                        @Override
                        public void onAdClosed(AdInfo adInfo) {}
                    });
                    // Starts loading the next interstitial so a later call can find one ready.
                    // runStep then reads pendingAction as set before the ad was shown.
                    IronSource.loadInterstitial();
                    runStep();
                }
            });
            IronSource.showInterstitial();
        }
        else
        {
            // No ad is ready, so a do-nothing listener replaces any listener left from an earlier
            // call, such as one whose show failed. Without this, a later close could still run
            // runStep through the old listener.
            IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener()
            {
                @Override
                public void onAdReady(AdInfo adInfo) {}
                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError) {}
                @Override
                public void onAdOpened(AdInfo adInfo) {}
                @Override
                public void onAdShowSucceeded(AdInfo adInfo) {}
                @Override
                public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {}
                @Override
                public void onAdClicked(AdInfo adInfo) {}
                @Override
                public void onAdClosed(AdInfo adInfo) {}
            });
            IronSource.loadInterstitial();
            // The step runs at once, without waiting for the load to finish.
            runStep();
        }
    }

    /**
     * Acts on pendingAction. Codes 1, 2 and 3 open an addon's first dialog, 6, 7 and 8 turn it
     * into the Completed dialog, and 9 leaves for MainThree. The branches sit in three separate if
     * chains, but each tests one value, so a call runs at most one of them. Other values, such as
     * 0, do nothing.
     */
    private void runStep()
    {
        if (pendingAction == 1)
        {

            // Skips building the dialog when the activity is finishing, since its window is going
            // away.
            if (!isFinishing()) {
                dialogBuilder = new AlertDialog.Builder(this);
                // The dialog is not cancelable, so back and outside touches cannot close it and
                // the flow goes on only through its button.
                dialogBuilder.setCancelable(false);
                inflater = getLayoutInflater();
                // Inflated without a parent; setView below hands the view to the builder to host.
                dialogView = inflater.inflate(R.layout.dialog_main_two, null);
                dialogBuilder.setTitle("Addon");
                dialogBuilder.setMessage("Get the Addon");
                dialogBuilder.setView(dialogView);

                progressBar = dialogView.findViewById(R.id.dsfewfd);
                actionButton = dialogView.findViewById(R.id.dbfui443);
                statusText = dialogView.findViewById(R.id.cbnccc);

                actionButton.setText("Get\nAddon");
                // The button only sets code 6 and goes through the ad path. The Completed dialog
                // then comes from runStep after the ad.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFinishing()) {
                            pendingAction = 6;
                            showAdThenRunStep();
                        }
                    }
                });

                // Shows a spinner and hides the button for 1000 ms, so the button cannot be tapped
                // until the delayed runnable swaps them back.
                progressBar.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                statusText.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(() -> {
                    progressBar.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                }, 1000);

                // currentDialog must refer to this dialog, because step 6 dismisses it through
                // that field.
                currentDialog = dialogBuilder.create();
                currentDialog.show();
            }
        } else if (pendingAction == 6)
        {
            // These fields still hold the open first dialog's views, so the spinner appears inside
            // that dialog for the 4600 ms wait.
            progressBar.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            statusText.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(() -> {
                // A rotation or finish during the wait destroys this activity, whose window can
                // no longer show a dialog.
                if (isDestroyed()) {
                    return;
                }
                // Closes the first dialog before building the second, so only one non-cancelable
                // dialog is on screen.
                currentDialog.dismiss();
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setCancelable(false);
                inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.dialog_main_two, null);
                dialogBuilder.setTitle("Completed");
                dialogBuilder.setMessage("Addon Completed");
                dialogBuilder.setView(dialogView);

                // From here on the view fields point at the Completed dialog's views.
                progressBar = dialogView.findViewById(R.id.dsfewfd);
                actionButton = dialogView.findViewById(R.id.dbfui443);
                statusText = dialogView.findViewById(R.id.cbnccc);

                actionButton.setText("Close");
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFinishing()) {
                            // Only here does addon A count as done, and the main button's new text
                            // and colour show it. currentDialog is read at tap time, and by then
                            // it holds the Completed dialog.
                            addonADone = true;
                            addonAButton.setText("Completed");
                            addonAButton.setBackgroundColor(MainTwo.this.getResources().getColor(R.color.bluedone));
                            currentDialog.dismiss();
                        }
                    }
                });
                currentDialog = dialogBuilder.create();
                currentDialog.show();
            }, 4600);
        }

        // Addon B's steps repeat addon A's with codes 2 and 7. A value that matched the chain
        // above cannot match here.
        if (pendingAction == 2)
        {

                if (!isFinishing()) {
                    dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setCancelable(false);
                    inflater = getLayoutInflater();
                    dialogView = inflater.inflate(R.layout.dialog_main_two, null);
                    dialogBuilder.setTitle("Addon");
                    dialogBuilder.setMessage("Get the Addon");
                    dialogBuilder.setView(dialogView);

                    progressBar = dialogView.findViewById(R.id.dsfewfd);
                    actionButton = dialogView.findViewById(R.id.dbfui443);
                    statusText = dialogView.findViewById(R.id.cbnccc);

                    actionButton.setText("Get\nAddon");
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isFinishing()) {
                                pendingAction = 7;
                                showAdThenRunStep();
                            }
                        }
                    });

                    progressBar.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.INVISIBLE);

                    new Handler().postDelayed(() -> {
                        progressBar.setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                    }, 1000);

                    currentDialog = dialogBuilder.create();
                    currentDialog.show();
                }

        } else if (pendingAction == 7)
        {
            // The spinner again uses the first dialog's views from step 2, and the Completed
            // dialog replaces it after 4600 ms.
            progressBar.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            statusText.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(() -> {
                if (isDestroyed()) {
                    return;
                }
                currentDialog.dismiss();
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setCancelable(false);
                inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.dialog_main_two, null);
                dialogBuilder.setTitle("Completed");
                dialogBuilder.setMessage("Addon Completed");
                dialogBuilder.setView(dialogView);

                progressBar = dialogView.findViewById(R.id.dsfewfd);
                actionButton = dialogView.findViewById(R.id.dbfui443);
                statusText = dialogView.findViewById(R.id.cbnccc);

                actionButton.setText("Close");
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFinishing()) {
                            // Sets addon B's flag and marks its main button, the same way addon
                            // A's Close does.
                            addonBDone = true;
                            addonBButton.setText("Completed");
                            addonBButton.setBackgroundColor(MainTwo.this.getResources().getColor(R.color.bluedone));
                            currentDialog.dismiss();
                        }
                    }
                });
                currentDialog = dialogBuilder.create();
                currentDialog.show();
            }, 4600);

        }


        // Addon C uses codes 3 and 8, and code 9 also sits in this chain.
        if (pendingAction == 3)
        {
            if (!isFinishing()) {
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setCancelable(false);
                inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.dialog_main_two, null);
                dialogBuilder.setTitle("Addon");
                dialogBuilder.setMessage("Get the Addon");
                dialogBuilder.setView(dialogView);

                progressBar = dialogView.findViewById(R.id.dsfewfd);
                actionButton = dialogView.findViewById(R.id.dbfui443);
                statusText = dialogView.findViewById(R.id.cbnccc);

                actionButton.setText("Get\nAddon");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFinishing()) {
                            pendingAction = 8;
                            showAdThenRunStep();
                        }
                    }
                });

                progressBar.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                statusText.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(() -> {
                    progressBar.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                }, 1000);

                currentDialog = dialogBuilder.create();
                currentDialog.show();
            }
        } else if (pendingAction == 8)
        {
            // Same wait and swap as step 6, using addon C's open first dialog.
            progressBar.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            statusText.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(() -> {
                if (isDestroyed()) {
                    return;
                }
                currentDialog.dismiss();
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setCancelable(false);
                inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.dialog_main_two, null);
                dialogBuilder.setTitle("Completed");
                dialogBuilder.setMessage("Addon Completed");
                dialogBuilder.setView(dialogView);

                progressBar = dialogView.findViewById(R.id.dsfewfd);
                actionButton = dialogView.findViewById(R.id.dbfui443);
                statusText = dialogView.findViewById(R.id.cbnccc);

                actionButton.setText("Close");
                progressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFinishing()) {
                            // Sets addon C's flag. Together with the other two flags, this lets
                            // the continue button take the code 9 path.
                            addonCDone = true;
                            addonCButton.setText("Completed");
                            addonCButton.setBackgroundColor(MainTwo.this.getResources().getColor(R.color.bluedone));
                            currentDialog.dismiss();
                        }
                    }
                });
                currentDialog = dialogBuilder.create();
                currentDialog.show();
            }, 4600);
        } else if (pendingAction == 9)
        {
            // finish removes this screen so it is not left under MainThree in the task.
            startActivity(new Intent(MainTwo.this, MainThree.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super carries out the default back action, which closes this activity. MainOne is then
        // started as a new instance rather than relying on whatever lies below in the back stack.
        super.onBackPressed();
        startActivity(new Intent(MainTwo.this, MainOne.class));
        finish();
    }


}
