/*
 * Pattern setup screen driven by the stage field. When a pattern is stored, the user must first
 * draw it, then draw the new one twice. PatternUtils turns each drawn pattern into a string, and
 * OK in the confirm stage saves the first one under "Pattern" in SettingPreference and returns
 * RESULT_OK. Cancel or Back leaves without saving; MainActivity's request 11 handler reads only
 * the stored key, not the result code.
 */
package com.talrono.lockscreencore;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrono.app.photolock.free.R;
import com.talrono.internal.Point;
import com.talrono.internal.widget.LockPatternView;
import com.talrono.internal.widget.PatternUtils;

import java.util.List;

public class SetPatternActivity extends Activity {
    LockPatternView patternView;
    Button okButton;
    Button cancelButton;
    TextView titleMessage;
    TextView errorMessage;

    private String savedPattern = "";
    /**
     * firstPattern is the value that gets saved; secondPattern is used only for the confirmation
     * compare.
     */
    private String firstPattern = "";
    private String secondPattern = "";

    /**
     * 0 - a pattern is saved. Draw it to unlock
     * 1 - draw the new pattern
     * 2 - draw the new pattern again to confirm
     */
    private int stage = 0;

    /**
     * Created with the activity on the main thread, so the delayed clears below run there.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpattern);
        titleMessage = (TextView) findViewById(R.id.title_message);
        errorMessage = (TextView) findViewById(R.id.error_message);
        patternView = (LockPatternView) findViewById(R.id.pattern);
        patternView.setPracticeMode(true);
        patternView.setTactileFeedbackEnabled(true);

        // button
        okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving from stage 1 to 2 keeps firstPattern and clears the drawing for
                // confirmation. OK stays disabled until the second drawing matches.
                if (stage == 1) {
                    stage = 2;
                    patternView.clearPattern();
                    patternView.invalidate();
                    okButton.setEnabled(false);
                    titleMessage.setText(getString(R.string.pattern_draw_again));
                } else if (stage == 2) {
                    // In stage 2, OK is enabled only after secondPattern equalled firstPattern, so
                    // the saved value is the confirmed one.
                    getSharedPreferences("SettingPreference",
                            MODE_PRIVATE).edit()
                            .putString("Pattern", firstPattern).commit();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        // OK starts disabled; only a detected pattern in stage 1, or a matching one in stage 2,
        // enables it.
        okButton.setEnabled(false);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        savedPattern = getSharedPreferences("SettingPreference",
                MODE_PRIVATE).getString(
                "Pattern", "");
        // With no stored pattern, verification is skipped. Otherwise OK and Cancel are hidden
        // until the old pattern is drawn, so leaving before then needs Back.
        if (TextUtils.isEmpty(savedPattern)) {
            stage = 1;
        } else {
            stage = 0;

            titleMessage.setText(getString(R.string.pattern_draw_unlock));
            cancelButton.setVisibility(View.INVISIBLE);
            okButton.setVisibility(View.INVISIBLE);
        }
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every new drawing clears the error and disables OK, so a half-drawn
                        // pattern cannot be confirmed.
                        errorMessage.setText("");
                        okButton.setEnabled(false);
                    }
                });

            }

            @Override
            public void onPatternDetected(List<Point> pattern) {
                if (stage == 0) {
                    // check old pattern
                    String candidate = PatternUtils.patternToString(pattern);
                    // A null conversion counts as wrong. On a wrong pattern the stage stays 0, and
                    // the drawing is cleared after 1000 ms only if the view still holds one.
                    if (candidate != null && candidate.equals(savedPattern)) {
                        stage++;

                        cancelButton.setVisibility(View.VISIBLE);
                        okButton.setVisibility(View.VISIBLE);


                        patternView.clearPattern();
                        patternView.invalidate();

                        titleMessage.setText(getString(R.string.pattern_draw));
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (patternView.hasPattern()) {
                                    patternView.clearPattern();
                                    patternView.invalidate();

                                }
                            }
                        }, 1000);
                    }
                } else if (stage == 1) {

                    // Each new drawing in stage 1 replaces firstPattern, and the latest one is
                    // what OK carries forward.
                    firstPattern = PatternUtils.patternToString(pattern);
                    okButton.setEnabled(true);

                } else {
                    secondPattern = PatternUtils.patternToString(pattern);
                    // A mismatch drops back to stage 1. The next drawing then replaces
                    // firstPattern and must be confirmed again after OK.
                    if (firstPattern.equals(secondPattern)) {
                        okButton.setEnabled(true);

                    } else {
                        errorMessage.setText(getString(R.string.pattern_not_match));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (patternView.hasPattern()) {
                                    patternView.clearPattern();
                                    patternView.invalidate();

                                }
                            }
                        }, 1000);

                        stage = 1;

                        titleMessage.setText(getString(R.string.pattern_draw));
                    }
                }
            }

            @Override
            public void onPatternCleared() {
                // A cleared drawing leaves nothing to confirm, so OK is disabled.
                okButton.setEnabled(false);

            }
        });
        patternView.setPracticeMode(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        patternView.release();
    }

}
