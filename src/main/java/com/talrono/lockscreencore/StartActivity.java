/*
 * Launch screen showing a grid of other apps, a start button that opens MainActivity, and StartApp
 * ads. onCreate starts the StartApp SDK, links the grid to the shared apps list through
 * AppAdapter, and starts a CrossAppLoader whose callback appends to that list and refreshes the
 * grid. It also slides the start button up by a third of the screen height. Tapping a grid item
 * opens its marketUrl, and the back key leaves the activity before showing and reloading a
 * StartApp ad. onResume and onPause are passed on to the StartAppAd instance.
 */
package com.talrono.lockscreencore;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.talrono.util.DebugLog;
import com.talrono.util.ScreenUtils;
import com.talrono.app.photolock.free.R;
import com.talrono.lock.screen.CrossAppInfo;
import com.talrono.lock.screen.CrossAppLoader;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends android.support.v7.app.AppCompatActivity {

    AppAdapter appAdapter;
    /**
     * Built as a field with this activity as its context, before onCreate runs.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Filled by the loader callback and read by position in AppAdapter and the click handler.
     */
    List<CrossAppInfo> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);


        setContentView(R.layout.activity_start);

        // hide the action bar
        getSupportActionBar().hide();

        GridView gridApps = (GridView) findViewById(R.id.grid_apps);
        appAdapter = new AppAdapter();
        gridApps.setAdapter(appAdapter);

        gridApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes apps directly, since AppAdapter reports apps.size() as its
                // count.
                CrossAppInfo app = apps.get(position);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(app.marketUrl));
                // With no app to handle the URL, ActivityNotFoundException is caught and ignored,
                // so the tap does nothing.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        // executeOnExecutor exists only from API 11. There it puts the loader on the thread pool
        // rather than the serial default, and older versions fall back to execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new CrossAppLoader(new CrossAppLoader.OnAppsLoadedListener() {
                @Override
                public void onAppsLoaded(List<CrossAppInfo> crossApps) {
                    apps.addAll(crossApps);
                    appAdapter.notifyDataSetChanged();
                }
            }, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {

            new CrossAppLoader(new CrossAppLoader.OnAppsLoadedListener() {
                @Override
                public void onAppsLoaded(List<CrossAppInfo> crossApps) {
                    apps.addAll(crossApps);
                    appAdapter.notifyDataSetChanged();
                }
            }, this).execute();
        }


        final ImageView startBtn = (ImageView) findViewById(R.id.start_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.log("ON CLICK");
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        // A negative offset moves the button up, and integer division truncates toward zero. For a
        // getScreenSize y of 1920: 1920 * -1 / 3 = -640.
        final int slideBy = ScreenUtils.getScreenSize(this).y * -1 / 3;
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, slideBy);

        slide.setDuration(2000);
        slide.setRepeatCount(0);
        slide.setRepeatMode(Animation.REVERSE);
        // Keeps the button drawn at the end position. A view animation moves only the drawing, so
        // at the end the button itself is moved there, touch area included.
        slide.setFillAfter(true);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation first drops its fill-after transform, so the translation
                // set next is not added on top of it and doubled.
                startBtn.clearAnimation();
                startBtn.setTranslationY(slideBy);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        startBtn.startAnimation(slide);

        appAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // By default super.onBackPressed finishes the activity, and the ad is shown after that.
        // loadAd then prepares the next ad for a later back press.
        super.onBackPressed();
        startAppAd.showAd();
        startAppAd.loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAppAd.onResume();
        DebugLog.log("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
    }


    /**
     * Reads the outer apps list by position. getItemId returns 0 for every row, so row ids cannot
     * tell items apart.
     */
    public class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            View view;
            // On first use, a row is inflated and its two views are cached in a ViewHolder stored
            // as the tag. A recycled row gets its holder back from that tag.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.app_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.image);
                holder.name = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            CrossAppInfo app = apps.get(position);
            holder.name.setText(app.title);

            // load the icon into R.id.image, falling back to the default icon
            new com.androidquery.AQuery(view).id(R.id.image).image(app.iconUrl, true, true, 0, R.drawable.default_app, new com.androidquery.callback.BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView im, Bitmap bm, com.androidquery.callback.AjaxStatus status) {
                    // A null bitmap, for example after a failed download, sets default_app
                    // instead.
                    if (bm != null) {
                        im.setImageBitmap(bm);
                    } else {
                        im.setImageResource(R.drawable.default_app);
                    }
                }
            });

            return view;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
        }
    }
}
