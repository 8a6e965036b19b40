/*
 * Plays the audio files of one folder, whose path and starting index come from the intent extras
 * "FolderPath" and "Index". Files whose MIME type contains the audio constant are kept and sorted
 * by name, size or last-modified time, ascending or descending, as read from stored preferences.
 * setSong builds a new MediaPlayer for the file at songPosition, starts it, resets the seek bar
 * and starts a one-second timer. Each tick updates the elapsed time and the seek bar on the UI
 * thread and moves to the next song at the end. Previous and next wrap around the list, and
 * blurRenderScript shows the cover art with a blurred copy behind it.
 */
package com.bramerel.vault.video.hidden.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.util.ConstantsVar;
import com.bramerel.vault.video.hidden.util.MyFileUtils;
import com.bramerel.vault.video.hidden.util.MyUtility;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"SetTextI18n", "NewApi"})
public class SongPlayerActivity extends AppCompatActivity {

    // Replaced by a new instance for each song in setSong, so other code must always read this
    // field rather than keep its own reference.
    private MediaPlayer mediaPlayer;
    // Holds only the audio files, in the chosen sort order; songPosition is an index into this
    // list.
    List<File> playSongList;
    int songPosition;

    private ImageView backgroundImage, songImage, playClick;
    private TextView playTitle, startDuration, endDuration;
    private SeekBar seekBar;
    // Null while no ticks are scheduled; timerStart(false) cancels it and sets it back to null, so
    // the next start creates a fresh Timer.
    private Timer timer;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_player);

        playSongList = new ArrayList<>();
        activity=this;

        mediaPlayer = new MediaPlayer();

        File[] listOfUserFile = new File(getIntent().getStringExtra("FolderPath")).listFiles();
        // The index is applied to the list after it has been filtered and sorted.
        songPosition = getIntent().getIntExtra("Index", 0);

        for (File file : listOfUserFile) {
            if (MyFileUtils.getMimeType(file).contains(ConstantsVar.AUDIO_MIME)) {
                playSongList.add(file);
            }
        }

        // The descending comparator below mirrors this one by swapping file1 and file2 in each
        // comparison.
        if (PreferenceUtil.getString(activity, PreferenceUtil.ASC_OR_DESC).
                equals(ConstantsVar.ASC)) {
            Collections.sort(playSongList, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    // The sort type is read from preferences on every comparison; any value other
                    // than NAME or SIZE falls back to last-modified time.
                    if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).
                            equals(ConstantsVar.NAME)) {
                        // String.compareTo compares UTF-16 code units, so uppercase sorts first:
                        // for example, "Zed.mp3" comes before "abc.mp3".
                        return file1.getName().compareTo(file2.getName());
                    } else if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).
                            equals(ConstantsVar.SIZE)) {
                        return Long.compare(file1.length(), file2.length());
                    } else {
                        return Long.compare(file1.lastModified(), file2.lastModified());
                    }
                }
            });
        } else {
            Collections.sort(playSongList, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).
                            equals(ConstantsVar.NAME)) {
                        return file2.getName().compareTo(file1.getName());
                    } else if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).
                            equals(ConstantsVar.SIZE)) {
                        return Long.compare(file2.length(), file1.length());
                    } else {
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                }
            });
        }

        ImageView backArrow = findViewById(R.id.backArrow);
        backgroundImage = findViewById(R.id.backgroundImage);

        songImage = findViewById(R.id.songImage);
        ImageView preClick = findViewById(R.id.preClick);
        playClick = findViewById(R.id.playClick);
        ImageView nextClick = findViewById(R.id.nextClick);

        playTitle = findViewById(R.id.playTitle);
        playTitle.setSelected(true);

        startDuration = findViewById(R.id.startDuration);
        endDuration = findViewById(R.id.endDuration);
        seekBar = findViewById(R.id.seekBar);

        // Runs after the views are looked up, because setSong writes to the title, the duration
        // text, the play icon and the seek bar.
        setSong();

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        preClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps backward: with 5 songs, position 0 becomes 5 and is then decremented to 4,
                // the last index.
                if (songPosition == 0) {
                    songPosition = playSongList.size();

                }
                songPosition--;
                setSong();
            }
        });
        playClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseSong();
            }
        });
        nextClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSong();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player only seeks when the thumb is released. Progress is in milliseconds
                // because setSong sets the bar's max to the song duration.
                SongPlayerActivity.this.seekBar.setProgress(seekBar.getProgress());
                mediaPlayer.seekTo(seekBar.getProgress());
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A playing song pauses; a paused one stays paused.
        try {
            if (mediaPlayer.isPlaying())
                playPauseSong();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the per-second task before the player is stopped and released.
        timerStart(false);
        mediaPlayer.stop();
        mediaPlayer.release();
        super.onBackPressed();
    }

    private void setSong() {
        // The title is the name of the File returned by MyUtility.removeDot for the current song.
        playTitle.setText(MyUtility.removeDot(playSongList
                .get(songPosition)).getName());
        try {
            // The previous player is stopped, released and replaced, rather than reset, before the
            // next file is loaded.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setDataSource(playSongList.get(songPosition).toString());
            // prepare() is synchronous, so it blocks the UI thread until the file is ready to
            // play.
            mediaPlayer.prepare();
            mediaPlayer.start();

            playClick.setImageResource(R.drawable.play_pause_normal);
            // getDuration is in milliseconds; the seek bar max uses the same unit, so progress and
            // position match one to one.
            endDuration.setText(MyUtility.setDuration(mediaPlayer.getDuration()));

            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setProgress(0);
            timerStart(true);
        } catch (IOException e) {
            e.printStackTrace();
            // After a load failure a toast is shown, and the cover art is still refreshed below.
            MyUtility.toastMassage("Something went wrong with this song !!!");
        }
        blurRenderScript();

    }

    private void playPauseSong() {
        try {
            // Toggles on the player's current state. The pause icon is shown while playing and the
            // play icon while paused, and the timer runs only while playing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playClick.setImageResource(R.drawable.play_play_normal);
                timerStart(false);
            } else {
                mediaPlayer.start();
                timerStart(true);
                playClick.setImageResource(R.drawable.play_pause_normal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void nextSong() {
        // Wraps forward: with 3 songs, position 2 is set to -1 and then incremented to 0.
        if (playSongList.size() - 1 == songPosition) {
            songPosition = -1;
        }
        songPosition++;
        setSong();
    }

    private void timerStart(boolean isStart) {
        if (isStart) {

            // An existing Timer is reused; a new one is created only after a cancel has nulled the
            // field.
            if (timer == null) {
                timer = new Timer();
            }

            // Runs with no initial delay and then every 1000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, so the view updates are
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startDuration.setText(MyUtility.setDuration(mediaPlayer.getCurrentPosition()));
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            // Compares whole seconds through integer division. For example, a
                            // duration of 183450 ms gives 183, so a position of 183020 ms also
                            // gives 183 and triggers nextSong.
                            if ((mediaPlayer.getCurrentPosition() / 1000) >= (mediaPlayer.getDuration() / 1000)) {
                                nextSong();
                            }
                        }
                    });
                }
            }, 0, 1000);

        } else {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }


    }

    @SuppressLint("NewApi")
    private void blurRenderScript() {
        Bitmap defaultBitmap;

        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // Reads the embedded picture from the current song's file path.
            mediaMetadataRetriever.setDataSource(playSongList.get(songPosition).toString());

            byte[] songImageBytes = mediaMetadataRetriever.getEmbeddedPicture();
            mediaMetadataRetriever.release();


            if (songImageBytes != null) {
                defaultBitmap = BitmapFactory.decodeByteArray(songImageBytes, 0, songImageBytes.length);
            } else {
                // Songs without an embedded picture fall back to the R.drawable.music image.
                defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.music);
            }

            songImage.setImageBitmap(defaultBitmap);

            // Copies the pixels into a new ARGB_8888 bitmap, giving the 4-bytes-per-pixel layout
            // that the U8_4 blur script expects whatever config the decoded bitmap has.
            int[] pixels = new int[defaultBitmap.getWidth() * defaultBitmap.getHeight()];
            defaultBitmap.getPixels(pixels, 0, defaultBitmap.getWidth(), 0, 0,
                    defaultBitmap.getWidth(), defaultBitmap.getHeight());

            Bitmap bitmap = Bitmap.createBitmap(defaultBitmap.getWidth(), defaultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            RenderScript mRenderScript = RenderScript.create(this);

            Allocation mInAllocation = Allocation.createFromBitmap(mRenderScript, bitmap);
            Allocation mOutAllocation = Allocation.createFromBitmap(mRenderScript, outBitmap);
            ScriptIntrinsicBlur mBlurScript = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));

            mBlurScript.setInput(mInAllocation);
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            mBlurScript.setRadius(25f);
            mBlurScript.forEach(mOutAllocation);
            // Writes the blurred allocation back into outBitmap, which then becomes the
            // background.
            mOutAllocation.copyTo(outBitmap);

            // A new RenderScript context is created and destroyed on each call.
            mRenderScript.destroy();

            backgroundImage.setImageBitmap(outBitmap);

        } catch (Exception e) {
            e.printStackTrace();
            // The fallback image is not loaded through Glide while the activity is finishing.
            if (!activity.isFinishing()) {
                Glide.with(activity)
                        .load(R.drawable.empty_folder)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(R.drawable.empty_folder))
                        .into(songImage);
            }
        }
    }

}
