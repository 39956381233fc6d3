/*
 * Settings screen for the lock, keeping every choice in the "SettingPreference" store and starting
 * or stopping LockScreenService from the "check_box" flag through updateLockService. Turning the
 * lock on when no "Pattern" is stored sends the user to SetPatternActivity with request 11, and
 * onActivityResult then sets the box and flag from what that screen saved. Request 10 copies a
 * picked image into files/bg/bg_tmp and stores that path under "BACKGROUND". A pinned ongoing
 * notification, date and time toggles and a link to the per-cell image screen complete the
 * settings. Banner and interstitial ads load in onCreate, and the interstitial is shown after some
 * toggles and on leaving when no rate dialog is due.
 */
package com.talrono.lockscreencore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rate.helper.RateHelper;
import com.rate.helper.RateMode;
import com.talrono.app.photolock.free.R;
import com.talrono.lock.screen.LockScreenService;
import com.talrono.util.DebugLog;
import com.talrono.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends Activity {
    protected static final String TAG = MainActivity.class.getSimpleName();

    RelativeLayout setPatternButton = null;

    private boolean flag = false;

    CheckBox enableCheckBox;

    CheckBox customBgCheckBox;

    /**
     * Assigned in onCreate before any listener is attached. Every key this screen reads or writes
     * lives in this one file, which MyApplication and SetPatternActivity also use.
     */
    SharedPreferences prefs;

    View adParent;
    AdView adView;
    AdRequest bannerRequest;
    /**
     * Created only in initInterstitialAd; its listener reloads it after each close, so
     * showInterstitial can find a loaded ad again later.
     */
    InterstitialAd interstitialAd;
    AdRequest interstitialRequest;

    /**
     * Request 10 is the image picker, opened by both the background box and the photo button;
     * request 11 is SetPatternActivity. Any other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        if (requestCode == 10) {
            DebugLog.log("PICK_IMAGE cb");
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {

                    // The content URI is turned into a filesystem path so the picked file can be
                    // read with a plain FileInputStream.
                    String imagePath = FileUtils.getRealPathFromURI(data.getData(), this);
                    File fromFile = new File(imagePath);
                    File toFileTmp = new File(getFilesDir()
                            + "/bg/", "bg_tmp");
                    File dirPattern = new File(getFilesDir()
                            + "/bg/");

                    // mkdir creates only the last segment, which is enough because the app's files
                    // directory already exists.
                    if (!dirPattern.exists()) {
                        dirPattern.mkdir();
                    }

                    if (toFileTmp.exists()) {
                        toFileTmp.delete();
                    }

                    try {
                        FileUtils.copy(new FileInputStream(fromFile),
                                new FileOutputStream(toFileTmp));

                        // The stored value is the path of the app's copy, not of the picked image,
                        // so the background no longer depends on the picked file.
                        prefs.edit().putString("BACKGROUND", toFileTmp.getPath()).commit();

                        // Ticking here matters for the photo button, which opens the picker while
                        // this box may still be unchecked.
                        customBgCheckBox.setChecked(true);

                    } catch (IOException e) {
                        e.printStackTrace();

                        // The earlier background was deleted before the copy, so its path goes too
                        // and the box is unchecked.
                        prefs.edit().putString("BACKGROUND", "").commit();
                        if (TextUtils.isEmpty(prefs.getString("BACKGROUND", ""))) {
                            customBgCheckBox.setChecked(false);
                        }

                    }
                } else {
                    // No image came back. The box keeps its state unless no background is stored,
                    // in which case the tick set by the click is undone.
                    if (TextUtils.isEmpty(prefs.getString("BACKGROUND", ""))) {
                        customBgCheckBox.setChecked(false);
                    }

                }
            } else {

                // Picker cancelled: same rule as above, so an older stored background keeps the
                // box ticked.
                if (TextUtils.isEmpty(prefs.getString("BACKGROUND", ""))) {
                    customBgCheckBox
                            .setChecked(false);
                }


            }
        } else if (requestCode == 11) {
            DebugLog.log("VAO DAY");
            // The box ends checked only if a pattern is stored and the enable flag is still true.
            // Returning from the Set pattern button while the lock is off also lands here and
            // keeps the box off.
            if (TextUtils.isEmpty(prefs.getString("Pattern", "")) || !prefs.getBoolean("check_box", false)) {
                DebugLog.log("VAO DAY " + TextUtils.isEmpty(prefs.getString("Pattern", "SSSS")));
                enableCheckBox.setChecked(false);
                // Without a pattern the enable flag that the click committed is taken back too.
                prefs.edit().putBoolean("check_box", false).commit();
            } else {
                DebugLog.log("VAO DAY11111");
                enableCheckBox.setChecked(true);
                // check_box is true on this branch, so this starts the service.
                updateLockService();
                // The rate prompt is offered only after a successful enable. Later just dismisses,
                // and setRated is recorded only if the store page started without an exception.
                if (RateHelper.with(this).setThreshold(1).setMode(RateMode.INCREMENTAL).shouldShowRateDialog()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.rate_title));
                    builder.setMessage(getString(R.string.rate_content));
                    builder.setPositiveButton(getString(R.string.rate_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // A market URI with this package's id opens the app's store
                                // listing. If no app handles it, the exception is swallowed and
                                // nothing happens.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                RateHelper.with(MainActivity.this).setRated();
                            } catch (Exception e) {
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.rate_later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }

            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: prefs must be set before the checks and listeners below read it, and
        // initInterstitialAd runs before any listener can call showInterstitial.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdConfigTask.startAll(this);

        prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);

        enableCheckBox = (CheckBox) findViewById(R.id.enable);
        initInterstitialAd();
        enableCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is committed before the pattern check. A later request 11 result
                // therefore sees check_box true and decides from the Pattern key alone.
                prefs.edit().putBoolean("check_box", enableCheckBox.isChecked()).commit();
                if (enableCheckBox.isChecked()) {
                    try {
                        DebugLog.log("start Lockscreen service");

                        // The default is null here and "" elsewhere; TextUtils.isEmpty treats both
                        // as no pattern.
                        if (TextUtils.isEmpty(prefs.getString("Pattern", null))) {
                            Intent intent = new Intent(
                                    MainActivity.this,
                                    SetPatternActivity.class);
                            startActivityForResult(intent, 11);
                        } else {
                            updateLockService();
                        }
                    } catch (Exception e) {
                        DebugLog.log(e.getMessage());
                    }

                } else {
                    // The flag was just written false, so updateLockService stops any running
                    // service instance.
                    updateLockService();

                }


            }
        });

        // Start the service explicitly if the lock is enabled and a pattern is set
        if (TextUtils.isEmpty(prefs.getString("Pattern", "")) || !prefs.getBoolean("check_box", false)) {
            DebugLog.log("CLGT " + TextUtils.isEmpty(prefs.getString("Pattern", "")) + prefs.getBoolean("check_box", false));
            // A stored true flag without a pattern shows unchecked here, but the flag itself is
            // left as stored.
            enableCheckBox.setChecked(false);
        } else {
            enableCheckBox.setChecked(true);
            DebugLog.log("start??");
            startService(new Intent(this, LockScreenService.class));
        }
        customBgCheckBox = (CheckBox) findViewById(R.id.enable_custom_bg);


        // The box mirrors only whether a background path is stored; whether the file exists is not
        // checked.
        if (TextUtils.isEmpty(prefs.getString("BACKGROUND", ""))) {
            customBgCheckBox.setChecked(false);
        } else {
            customBgCheckBox.setChecked(true);
        }

        customBgCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The box has already toggled when the click listener runs. Checking opens the
                // picker and its result sets the final state; unchecking clears the stored path at
                // once.
                if (customBgCheckBox.isChecked()) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);
                } else {
                    prefs.edit().putString("BACKGROUND", "").commit();
                }
                // Called whatever the choice; it shows an ad only if one has finished loading.
                showInterstitial();
            }
        });

        final CheckBox pinOnStatusBar = (CheckBox) findViewById(R.id.enable_pin_on_status);
        // The listener is attached before the saved state is restored below. Restoring true into
        // an unchecked box therefore runs it: the notification is posted again and
        // showInterstitial is called.
        pinOnStatusBar.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    final Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // Request code 62 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this
                    // screen and refreshes its intent on each pin.
                    final PendingIntent resultPendingIntent = PendingIntent.getActivity(MainActivity.this.getApplicationContext(), 62, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                            getApplicationContext()).setSmallIcon(R.drawable.ic_launcher);
                    mBuilder.setContentTitle(getString(R.string.app_name));
                    mBuilder.setContentText(getString(R.string.notification_message));

                    // Ongoing and not auto-cancelled, so the notification stays until this box is
                    // unchecked; tapping it reopens MainActivity.
                    mBuilder.setAutoCancel(false).setOngoing(true).setContentIntent(resultPendingIntent);

                    NotificationManager mNotifyMgr = (NotificationManager) MainActivity.this.getSystemService(NOTIFICATION_SERVICE);
                    // Builds notification and issues it
                    mNotifyMgr.notify(2711, mBuilder.build());
                    prefs.edit().putBoolean("Pin_on_status", true).commit();

                } else {
                    NotificationManager mNotifyMgr = (NotificationManager) MainActivity.this.getSystemService(NOTIFICATION_SERVICE);
                    // Must use the same id 2711 as notify above to remove that notification.
                    mNotifyMgr.cancel(2711);
                    prefs.edit().putBoolean("Pin_on_status", false).commit();
                }
                showInterstitial();
            }
        });

        if (prefs.getBoolean("Pin_on_status", false)) {
            pinOnStatusBar.setChecked(true);
        } else {
            pinOnStatusBar.setChecked(false);
        }

        setupDateTimeToggles((CheckBox) findViewById(R.id.enable_date), (CheckBox) findViewById(R.id.enable_time));


        adParent = findViewById(R.id.adParent);
        // The banner view is built in code and added to adParent, which is made visible only in
        // onAdLoaded.
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.BANNER);
        ((RelativeLayout) adParent).addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adParent.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

        });
        // Initiate a generic request to load it with an ad
        bannerRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("9338E7CC7AFEDA2321867441F706D0A9").addTestDevice("7604082D2D60365E87ED6611623A9269").addTestDevice("B5321E1FFF6B08AF83D4E161F8209592")
                .addTestDevice("C2E95B9B68D2C46C188B6A78512D0F4B").addTestDevice("7FDE77AAB0CA18E3753490B1106B1956")
                .addTestDevice("15074418AF396D874C0912E5E7B18E74").build();
        // The request built above lists test devices; the ads library serves test ads to those
        // devices.
        adView.loadAd(bannerRequest);
        setPatternButton = (RelativeLayout) findViewById(R.id.btn_set_pattern);
        // Opens SetPatternActivity with request 11 whatever the enable box shows. onActivityResult
        // then sets the box again from the stored pattern and flag.
        setPatternButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DebugLog.log("show activity to set passcode now");
                Intent intent = new Intent(
                        MainActivity.this,
                        SetPatternActivity.class);

                startActivityForResult(intent, 11);
            }
        });

        // Shares request code 10 with the background box, so a photo picked here also becomes the
        // lock background and ticks that box.
        findViewById(R.id.btn_set_pattern_photo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 10);

            }
        });

        // Started without expecting a result, since that screen saves its images to files itself.
        findViewById(R.id.btn_custom_pattern).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SetPatternImageActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Both keys default to true, so on first run both boxes are ticked; a stored false leaves a
     * box as the layout set it. Listeners are attached only after this, so restoring writes
     * nothing back.
     */
    private void setupDateTimeToggles(CheckBox cbEnableDate, CheckBox cbEnableTime) {
        if (prefs.getBoolean("enable_date", true)) {
            cbEnableDate.setChecked(true);
        }

        if (prefs.getBoolean("enable_time", true)) {
            cbEnableTime.setChecked(true);
        }

        cbEnableDate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Editor editor = prefs.edit();
                editor.putBoolean("enable_date", isChecked);
                editor.commit();
            }
        });

        cbEnableTime.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Editor editor = prefs.edit();
                editor.putBoolean("enable_time", isChecked);
                editor.commit();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.log("onResume");
    }

    /**
     * Start/stop the lockservice--e.g. when our check box is changed and it is
     * now checked.
     */
    public void updateLockService() {
        // Reads the committed flag, not the box, so callers must commit check_box first. Stopping
        // goes through the service's static instance and does nothing when none is running.
        if (prefs.getBoolean("check_box", false)) {
            DebugLog.log("start nhe");
            startService(new Intent(this, LockScreenService.class));
        } else {
            if (LockScreenService.getInstance() != null) {
                LockScreenService.getInstance().stopSelf();
            }
        }

    }



    @Override
    public void onBackPressed() {
        // When the rate prompt is due, either button finishes the activity instead of the default
        // back handling. Otherwise the interstitial is shown if loaded and back goes ahead
        // normally.
        if (RateHelper.with(MainActivity.this).setThreshold(1).setMode(RateMode.INCREMENTAL).shouldShowRateDialog()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(getString(R.string.rate_title));
            builder.setMessage(getString(R.string.rate_content));
            builder.setPositiveButton(getString(R.string.rate_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        RateHelper.with(MainActivity.this).setRated();
                    } catch (Exception e) {
                    }
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.rate_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        } else {
            showInterstitial();
            super.onBackPressed();
        }
    }

    private void showInterstitial() {
        // Show ads if loaded
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * The request is built before loadAd(). When the ad is closed, the listener builds a new
     * request and loads it again on the same InterstitialAd.
     */
    private void initInterstitialAd() {
        //Init interstitial ads
        interstitialRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("9338E7CC7AFEDA2321867441F706D0A9").addTestDevice("7604082D2D60365E87ED6611623A9269").addTestDevice("B5321E1FFF6B08AF83D4E161F8209592")
                .addTestDevice("353655426345B7670A282B99F4871798").addTestDevice("C2E95B9B68D2C46C188B6A78512D0F4B").addTestDevice("7FDE77AAB0CA18E3753490B1106B1956")
                .addTestDevice("15074418AF396D874C0912E5E7B18E74").build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(interstitialRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Each close builds a fresh request and reloads the same ad object. A failed load
                // is not retried, so showInterstitial simply skips until a later load succeeds.
                interstitialRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("9338E7CC7AFEDA2321867441F706D0A9").addTestDevice("7604082D2D60365E87ED6611623A9269").addTestDevice("B5321E1FFF6B08AF83D4E161F8209592")
                        .addTestDevice("353655426345B7670A282B99F4871798").addTestDevice("C2E95B9B68D2C46C188B6A78512D0F4B").addTestDevice("7FDE77AAB0CA18E3753490B1106B1956")
                        .addTestDevice("15074418AF396D874C0912E5E7B18E74").build();
                interstitialAd.loadAd(interstitialRequest);
            }
        });
    }

}
