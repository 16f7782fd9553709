/*
 * Runs a per-addon install flow. After a network check, each addon button sets the shared
 * addonStep and enters runStep, directly or through showAdThenRunStep. runStep opens a timed
 * dialog whose button sets the matching later step and passes through showAdThenRunStep again,
 * where an interstitial may show before the Completed dialog is built. addonStep, currentDialog
 * and the dialog view fields are shared by all three addons, so an addon's later phase acts on
 * whatever dialog its first phase left open. onCreate only wires listeners; every later state
 * change happens in click handlers, ad callbacks and delayed posts.
 */
package com.ixrarex.vanilla.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
 * Screen with three addon buttons. Each button runs a two-phase dialog flow that ends by setting
 * its own done flag. nextButton moves on to MainThree2 only when all three flags are set and a
 * network is connected.
 */
public class MainThree extends AppCompatActivity {

    private Button addonButton1, addonButton2, addonButton3, nextButton;
    /**
     * Shared by every dialog. Each branch of runStep that builds a dialog overwrites these. The
     * later-phase branches then act on whatever they hold at that moment, which is the views of
     * the last dialog built.
     */
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog currentDialog;
    private ProgressBar progressBar;
    private Button dialogButton;
    private TextView infoText;

    /**
     * Values 1, 2 and 3 start the first dialog for addon 1, 2 or 3. Values 6, 7 and 8 run the
     * second phase for the same addons. For any other value runStep does nothing.
     */
    private int addonStep = 0; // Track the current addon step

    /**
     * Set only by the Close button of the matching Completed dialog and never cleared, so they
     * hold for the life of this activity instance. They are not saved to the bundle, so a
     * recreated activity starts with all three false.
     */
    private boolean addon1Done = false;
    private boolean addon2Done = false;
    private boolean addon3Done = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The ad SDK is told of each resume and pause of this activity, so onResume and onPause
        // must keep these calls paired.
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_three);

        // Keeps the display awake while this screen is in front, including through the 3000 ms and
        // 4600 ms spinner waits.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        addonButton1 = findViewById(R.id.idbuttoninstalladdona);
        addonButton2 = findViewById(R.id.idbuttoninstalladdonb);
        addonButton3 = findViewById(R.id.idbuttoninstalladdonc);
        nextButton = findViewById(R.id.dif94);

        // Addon 1 calls runStep directly, while addons 2 and 3 go through
        // showAdThenRunStep first.
        addonButton1.setOnClickListener(v -> {
            // getActiveNetworkInfo returns null when there is no active network, so null is
            // treated the same as not connected.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                // runStep reads addonStep to choose its branch, so the step must be set before the
                // call.
                addonStep = 1;
                runStep();
            } else {
                Toast.makeText(MainThree.this, "Internet signal lost", Toast.LENGTH_SHORT).show();
            }

        });

        addonButton2.setOnClickListener(v -> {

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                // runStep may only run later, from an ad callback, and it reads addonStep at that
                // moment rather than now.
                addonStep = 2;
                showAdThenRunStep();
            } else {
                Toast.makeText(MainThree.this, "Internet signal lost", Toast.LENGTH_SHORT).show();
            }

        });

        addonButton3.setOnClickListener(v -> {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                addonStep =3;
                showAdThenRunStep();
            } else {
                Toast.makeText(MainThree.this, "Internet signal lost", Toast.LENGTH_SHORT).show();
            }



        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnected()) {
                    // All three flags must be true, in any order of completion; one missing flag
                    // shows the toast and stays on this screen.
                    if (addon1Done && addon2Done && addon3Done) {
                        startActivity(new Intent(MainThree.this, MainThree2.class));
                        // finish closes this screen after the new one is started, so back from
                        // MainThree2 does not land here.
                        finish();
                    } else {
                        Toast.makeText(MainThree.this, "Complete all", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainThree.this, "Internet signal lost", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * If an interstitial is ready, it is shown and runStep runs only after the ad
     * closes or fails to show. Otherwise a new load is requested and runStep runs at
     * once. Either way the dialog step advances exactly once per call.
     */
    private void showAdThenRunStep() {

        // Readiness is checked once, here. When an ad is ready, runStep waits for a listener
        // event; otherwise it runs before this method returns.
        if (IronSource.isInterstitialReady()) {
            // The listener must be installed before showInterstitial, so the close or show-failure
            // event of this show reaches it.
            IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
                @Override
                public void onAdReady(AdInfo adInfo) {}

                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError) {}

                @Override
                public void onAdOpened(AdInfo adInfo) {}

                @Override
                public void onAdShowSucceeded(AdInfo adInfo) {}

                @Override
                public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                    // No close follows a failed show, so the step goes on here.
                    runStep();
                }

                @Override
                public void onAdClicked(AdInfo adInfo) {}

                @Override
                public void onAdClosed(AdInfo adInfo) {

                    // Swapping in a listener that does nothing stops a later ad close from running
                    // runStep a second time.
                    IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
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
                        public void onAdClosed(AdInfo adInfo) {

                        }
                    });
                    // Starts loading the next ad before the step goes on, so a later call may find
                    // one ready.
                    IronSource.loadInterstitial();
                    runStep();

                }
            });

            IronSource.showInterstitial();

        } else {
            // A listener with empty bodies replaces any earlier one, so no event from the load
            // requested below can call runStep.
            IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
                @Override
                public void onAdReady(AdInfo adInfo) {}

                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError) {

                }

                @Override
                public void onAdOpened(AdInfo adInfo) {}

                @Override
                public void onAdShowSucceeded(AdInfo adInfo) {}

                @Override
                public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {}

                @Override
                public void onAdClicked(AdInfo adInfo) {}

                @Override
                public void onAdClosed(AdInfo adInfo) {

                }
            });
            IronSource.loadInterstitial();
            // Runs without waiting for the load; the ad requested above can only matter for a
            // later call.
            runStep();

        }
    }

    /**
     * Kept as fields but used only inside the runStep branches that build a dialog; each of those
     * branches reassigns both before use.
     */
    LayoutInflater inflater;
    View dialogView;

    /**
     * Step 1, 2 or 3 opens a non-cancelable "Addon" dialog that shows a spinner for 3000 ms, then
     * reveals its button. That button sets step 6, 7 or 8 and goes back through
     * showAdThenRunStep. The later phase shows the spinner again for 4600 ms, then replaces the
     * dialog with a "Completed" one whose Close button sets the done flag.
     */
    private void runStep() {

        // addonStep holds one value per call, so at most one branch of the three if chains below
        // runs. For example, step 7 skips the first chain, runs the 7 branch, and fails the checks
        // for 3 and 8.
        if(addonStep == 1){

            // Once the activity is finishing, no dialog is built, and the shared view fields keep
            // their earlier values.
            if(!isFinishing()) {
                dialogBuilder = new AlertDialog.Builder(this);
                // Back presses and outside touches cannot close this dialog, so it stays open
                // until its own button path dismisses it. The later phase relies on that.
                dialogBuilder.setCancelable(false);

                inflater = getLayoutInflater();
                // No parent is passed because the dialog takes the view through setView below.
                dialogView = inflater.inflate(R.layout.dialog_main_two, null);

                dialogBuilder.setTitle("Addon");
                dialogBuilder.setMessage("Install the Addon");

                dialogBuilder.setView(dialogView);

                // From here the shared fields point into this dialog. Step 6 reads them later to
                // show the spinner again in this same dialog.
                progressBar = dialogView.findViewById(R.id.dsfewfd);
                dialogButton = dialogView.findViewById(R.id.dbfui443);
                infoText = dialogView.findViewById(R.id.cbnccc);

                dialogButton.setText("Install\nAddon");

                progressBar.setVisibility(View.GONE);
                dialogButton.setVisibility(View.VISIBLE);

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!isFinishing()) {
                            // The step must be set before showAdThenRunStep is called, because
                            // that call may reach runStep straight away.
                            addonStep = 6;

                            showAdThenRunStep();
                        }
                    }
                });

                // These override the visibilities set before the listener, so the dialog opens
                // showing only the spinner, and its button cannot be tapped until the post below
                // fires.
                progressBar.setVisibility(View.VISIBLE);
                dialogButton.setVisibility(View.GONE);
                infoText.setVisibility(View.INVISIBLE);

                // The lambda reads the fields when it fires after 3000 ms, not when it is posted,
                // so it changes whichever views the fields hold at that time.
                new Handler().postDelayed(() -> {
                    progressBar.setVisibility(View.GONE);
                    dialogButton.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.VISIBLE);
                }, 3000);


                // Kept in currentDialog so the step 6 branch can dismiss it when its wait ends.
                currentDialog = dialogBuilder.create();
                currentDialog.show();
            }


        } else if (addonStep == 6) {
            // Acts on the views of the still-open step 1 dialog, so a call with step 1 must have
            // built that dialog before step 6 runs.
            progressBar.setVisibility(View.VISIBLE);
            dialogButton.setVisibility(View.GONE);
            infoText.setVisibility(View.INVISIBLE);

            // Waits 4600 ms while the spinner shows, then swaps the Addon dialog for the Completed
            // one.
            new Handler().postDelayed(()->{

                // A rotation or finish during the wait destroys this activity, whose window can
                // no longer show a dialog.
                if (isDestroyed()) {
                    return;
                }

                // The old dialog has to be dismissed before currentDialog is reassigned below,
                // since after that it can no longer be reached.
                currentDialog.dismiss();


                // The Completed dialog inflates a new copy of the same layout, and the shared
                // fields are repointed at its views.
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setCancelable(false);

                inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.dialog_main_two, null);

                dialogBuilder.setTitle("Completed");
                dialogBuilder.setMessage("Addon Completed");

                dialogBuilder.setView(dialogView);

                progressBar = dialogView.findViewById(R.id.dsfewfd);
                dialogButton = dialogView.findViewById(R.id.dbfui443);
                infoText = dialogView.findViewById(R.id.cbnccc);

                dialogButton.setText("Close");

                progressBar.setVisibility(View.GONE);
                dialogButton.setVisibility(View.VISIBLE);

                // In the Completed dialog the info text stays hidden and only the Close button is
                // shown.
                infoText.setVisibility(View.INVISIBLE);

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!isFinishing()) {
                            // This is the only place addon1Done becomes true. The text and colour
                            // changes below are for display only; nextButton checks only the flag.
                            addon1Done = true;
                            addonButton1.setText("Completed");
                            addonButton1.setBackgroundColor(getResources().getColor(R.color.bluedone));
                            // At this point currentDialog is this Completed dialog, because it was
                            // assigned before show below.
                            currentDialog.dismiss();
                        }
                    }
                });


                currentDialog = dialogBuilder.create();
                currentDialog.show();


            },4600);
        }

        // Starts a separate if chain. A value of 1 or 6 already handled above matches none of its
        // checks.
        if(addonStep == 2){

            if(!isFinishing()) {
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setCancelable(false);

                inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.dialog_main_two, null);

                dialogBuilder.setTitle("Addon");
                dialogBuilder.setMessage("Install the Addon");

                dialogBuilder.setView(dialogView);

                progressBar = dialogView.findViewById(R.id.dsfewfd);
                dialogButton = dialogView.findViewById(R.id.dbfui443);
                infoText = dialogView.findViewById(R.id.cbnccc);

                dialogButton.setText("Install\nAddon");

                // Unlike step 1, no visibility is set before the listener; the three lines after
                // it decide the opening state.
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFinishing()) {

                            // Same order rule as step 6: set the step before calling
                            // showAdThenRunStep.
                            addonStep = 7;

                            showAdThenRunStep();
                        }
                    }
                });

                // The dialog opens with only the spinner showing; the 3000 ms post then reveals
                // the button and info text.
                progressBar.setVisibility(View.VISIBLE);
                dialogButton.setVisibility(View.GONE);
                infoText.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(() -> {
                    progressBar.setVisibility(View.GONE);
                    dialogButton.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.VISIBLE);
                }, 3000);


                currentDialog = dialogBuilder.create();
                currentDialog.show();
            }


        } else if (addonStep == 7) {

            // Acts on the views of the still-open step 2 dialog, in the same way step 6 uses the
            // step 1 dialog.
            progressBar.setVisibility(View.VISIBLE);
            dialogButton.setVisibility(View.GONE);
            infoText.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(()->{

                if (isDestroyed()) {
                    return;
                }

                // Dismissed before currentDialog points at the new Completed dialog.
                currentDialog.dismiss();


                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setCancelable(false);

                inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.dialog_main_two, null);

                dialogBuilder.setTitle("Completed");
                dialogBuilder.setMessage("Addon Completed");

                dialogBuilder.setView(dialogView);

                progressBar = dialogView.findViewById(R.id.dsfewfd);
                dialogButton = dialogView.findViewById(R.id.dbfui443);
                infoText = dialogView.findViewById(R.id.cbnccc);

                dialogButton.setText("Close");

                progressBar.setVisibility(View.GONE);
                dialogButton.setVisibility(View.VISIBLE);

                infoText.setVisibility(View.INVISIBLE);

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!isFinishing()){
                            // The only place addon2Done becomes true.
                            addon2Done = true;
                            addonButton2.setText("Completed");
                            addonButton2.setBackgroundColor(getResources().getColor(R.color.bluedone));

                            currentDialog.dismiss();
                        }

                    }
                });


                currentDialog = dialogBuilder.create();
                currentDialog.show();


            },4600);
        }

        // A third independent chain, for addon 3 and its later step 8.
        if(addonStep == 3){

            if (!isFinishing()) {
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setCancelable(false);

                inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.dialog_main_two, null);

                dialogBuilder.setTitle("Addon");
                dialogBuilder.setMessage("Install the Addon");

                dialogBuilder.setView(dialogView);

                progressBar = dialogView.findViewById(R.id.dsfewfd);
                dialogButton = dialogView.findViewById(R.id.dbfui443);
                infoText = dialogView.findViewById(R.id.cbnccc);

                dialogButton.setText("Install\nAddon");

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!isFinishing()) {
                            // Same order rule as step 6: set the step before calling
                            // showAdThenRunStep.
                            addonStep = 8;

                            showAdThenRunStep();
                        }
                    }
                });

                // Spinner first, then the button and info text after 3000 ms, as in the other
                // first-phase branches.
                progressBar.setVisibility(View.VISIBLE);
                dialogButton.setVisibility(View.GONE);
                infoText.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(() -> {
                    progressBar.setVisibility(View.GONE);
                    dialogButton.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.VISIBLE);
                }, 3000);


                currentDialog = dialogBuilder.create();
                currentDialog.show();
            }

        } else if (addonStep == 8) {
            // Acts on the views of the still-open step 3 dialog.
            progressBar.setVisibility(View.VISIBLE);
            dialogButton.setVisibility(View.GONE);
            infoText.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(()->{

                if (isDestroyed()) {
                    return;
                }

                // Dismissed before currentDialog is replaced.
                currentDialog.dismiss();

                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setCancelable(false);


                inflater = getLayoutInflater();
                dialogView = inflater.inflate(R.layout.dialog_main_two, null);

                dialogBuilder.setTitle("Completed");
                dialogBuilder.setMessage("Addon Completed");

                dialogBuilder.setView(dialogView);

                progressBar = dialogView.findViewById(R.id.dsfewfd);
                dialogButton = dialogView.findViewById(R.id.dbfui443);
                infoText = dialogView.findViewById(R.id.cbnccc);

                dialogButton.setText("Close");

                progressBar.setVisibility(View.GONE);
                dialogButton.setVisibility(View.VISIBLE);

                infoText.setVisibility(View.INVISIBLE);

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFinishing()) {
                            // The only place addon3Done becomes true.
                            addon3Done = true;
                            addonButton3.setText("Completed");
                            addonButton3.setBackgroundColor(getResources().getColor(R.color.bluedone));

                            currentDialog.dismiss();
                        }


                    }
                });

                currentDialog = dialogBuilder.create();
                currentDialog.show();


            },4600);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity by default. MainOne is started
        // explicitly whatever lies below in the back stack, and finish makes sure this screen
        // closes.
        startActivity(new Intent(MainThree.this, MainOne.class));
        finish();
    }


}
