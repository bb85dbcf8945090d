/*
 * Single-screen MP3 player: onCreate finds the views, shows the default title, artist and cover,
 * prepares a MediaPlayer on a bundled asset, and attaches click handlers. The control button
 * toggles start and pause through mpState. On start it shows the title and artist cached by
 * preloadMusicInfo, plus a cover read fresh from mpFile. Picking a file runs a system chooser
 * whose result passes through onActivityResult, handleSelectedFile and getFilePathFromUri into
 * reinitializeMediaPlayer. That method swaps in a new prepared player and falls back to the
 * bundled asset if loading fails. The fields mp, mpFile, title, artist and mpState are state
 * shared by all these handlers.
 */
package com.Talberio.WarmPlayer;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {
    private ImageButton last;
    private ImageButton next;
    private ImageButton control;
    private Button stop;
    private Button add;
    private Button about;
    private Button website;
    /**
     * Holds either an asset name (no leading slash or scheme) or a path or content URI string.
     * preloadMusicInfo and setAudioCover choose their data source by its prefix, so the form of
     * this value decides which branch runs.
     */
    private String mpFile = "default_music.mp3";
    /**
     * The one player in use: reinitializeMediaPlayer replaces it outright and onDestroy releases
     * it, so the handlers read the field at click time rather than keeping their own reference.
     */
    private MediaPlayer mp;
    /**
     * Play state read by the control button: 0 means not playing, 1 means playing. Stop, a new
     * file and a failed load all reset it to 0.
     */
    int mpState = 0;
    private Button toMain;
    private Button warma;
    private TextView titleText;
    private TextView artistText;
    private ImageView mpCover;
    /**
     * title and artist are filled by preloadMusicInfo but only reach the screen when playback
     * starts, through showMusicInfo.
     */
    private String title;
    private String artist;
    /**
     * Matched in onActivityResult to recognise the result of the file chooser.
     */
    private static final int REQUEST_CODE_PICK_MP3 = 100;

    // 设置默认显示的文本
    private final String DEFAULT_TITLE = "WarmPlayer";
    private final String DEFAULT_ARTIST = "Demo Artist";
    private final int DEFAULT_COVER = R.drawable.default_cover;

    /**
     * Order matters here: the views must be found before setDefaultDisplay and setupClickListeners
     * use them, and initMediaPlayer must create mp before any click can call start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // 初始化视图
        initViews();
        // 设置默认显示
        setDefaultDisplay();
        // 初始化MediaPlayer
        initMediaPlayer();
        // 设置点击监听
        setupClickListeners();
    }

    private void initViews() {
        last = findViewById(R.id.lastBtn);
        next = findViewById(R.id.nextBtn);
        control = findViewById(R.id.controlBtn);
        stop = findViewById(R.id.stopBtn);
        add = findViewById(R.id.addList);
        about = findViewById(R.id.about);
        website = findViewById(R.id.toWebsite);
        toMain = findViewById(R.id.toMain);
        warma = findViewById(R.id.warmaPage);
        mpCover = findViewById(R.id.mpCover);
        titleText = findViewById(R.id.topic);
        artistText = findViewById(R.id.author);
    }

    private void setDefaultDisplay() {
        titleText.setText(DEFAULT_TITLE);
        artistText.setText(DEFAULT_ARTIST);
        mpCover.setImageResource(DEFAULT_COVER);
    }

    /**
     * Opens the asset named by mpFile and prepares it synchronously, so the first tap can start
     * playback. If anything throws, mp exists but is left unprepared, and the only sign is a
     * toast.
     */
    private void initMediaPlayer() {
        mp = new MediaPlayer();
        try {
            // 从assets加载默认音乐文件
            AssetFileDescriptor afd = getAssets().openFd(mpFile);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            // 初始加载默认音乐信息
            preloadMusicInfo(mpFile);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "初始化错误", Toast.LENGTH_LONG).show();
        }
    }

    private void preloadMusicInfo(String audioFile) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            // 处理不同类型的文件源
            if (audioFile.startsWith("/") || audioFile.startsWith("content://") || audioFile.startsWith("file://")) {
                // 本地文件或外部存储的文件
                if (audioFile.startsWith("content://")) {
                    metadataRetriever.setDataSource(this, Uri.parse(audioFile));
                } else {
                    metadataRetriever.setDataSource(audioFile);
                }
            } else {
                // assets中的文件
                AssetFileDescriptor afd = getAssets().openFd(audioFile);
                metadataRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }

            title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

            // 如果元数据为null，使用文件名
            if (title == null || title.trim().isEmpty()) {
                title = getFileNameFromPath(audioFile);
                if (title.toLowerCase().endsWith(".mp3")) {
                    title = title.substring(0, title.length() - 4);
                }
            }

            if (artist == null || artist.trim().isEmpty()) {
                artist = "未知艺术家";
            }
        } catch (Exception e) {
            e.printStackTrace();
            title = getFileNameFromPath(audioFile);
            if (title.toLowerCase().endsWith(".mp3")) {
                title = title.substring(0, title.length() - 4);
            }
            artist = "未知艺术家";
        } finally {
            try {
                metadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupClickListeners() {
        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mpState, not mp.isPlaying(), decides between start and pause, so every path that
                // stops or replaces the player has to reset it.
                if (mpState == 0) {
                    mp.start();
                    mpState = 1;
                    control.setImageResource(R.drawable.pause_btn);
                    // 开始播放时显示音乐信息
                    showMusicInfo();

                } else {
                    mp.pause();
                    mpState = 0;
                    control.setImageResource(R.drawable.play_btn);
                }

            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the player is actually playing; after a pause, mpState is
                // already 0 and the button does nothing.
                if (mp != null && mp.isPlaying()) {
                    mp.stop();
                    mpState = 0;
                    control.setImageResource(R.drawable.play_btn);
                    // 停止时恢复默认显示
                    setDefaultDisplay();
                    try {
                        // A MediaPlayer that has been stopped must be prepared again before
                        // start() is allowed, so this lets the next tap on control play again.
                        mp.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePicker();
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The custom enter and exit animations are applied right after startActivity
                    // so they affect this transition.
                    MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), AboutActivity.class));
                    MainActivity.this.overridePendingTransition(R.anim.next_page, R.anim.last_page);
                }
            });

        website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands a fixed web address to whatever app handles ACTION_VIEW.
                    Uri uri = Uri.parse("https://player-site.example/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });

        // Both of these listeners are inner classes declared at the end of this activity.
        toMain.setOnClickListener(new ToMainListener());

        warma.setOnClickListener(new BilibiliListener());
    }

    /**
     * Uses the cached title and artist, while the cover is read again from mpFile on every start.
     */
    private void showMusicInfo() {
        // 显示当前音乐信息
        titleText.setText(title != null ? title : "未知标题");
        artistText.setText(artist != null ? artist : "未知艺术家");

        // 尝试设置专辑封面
        setAudioCover(mpFile);
    }

    /**
     * Uses the same prefix-based source selection as preloadMusicInfo. An embedded picture is
     * decoded into a Bitmap; no picture, or any exception, falls back to the default cover.
     */
    private void setAudioCover(String audioFile) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            // 处理不同类型的文件源
            if (audioFile.startsWith("/") || audioFile.startsWith("content://") || audioFile.startsWith("file://")) {
                // 本地文件或外部存储的文件
                if (audioFile.startsWith("content://")) {
                    metadataRetriever.setDataSource(this, Uri.parse(audioFile));
                } else {
                    metadataRetriever.setDataSource(audioFile);
                }
            } else {
                // assets中的文件
                AssetFileDescriptor afd = getAssets().openFd(audioFile);
                metadataRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }

            byte[] albumArt = metadataRetriever.getEmbeddedPicture();
            if (albumArt != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
                mpCover.setImageBitmap(bitmap);
            } else {
                // 若无封面，设置为默认封面
                mpCover.setImageResource(R.drawable.default_cover);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 加载错误时也设置默认封面
            mpCover.setImageResource(R.drawable.default_cover);
        } finally {
            try {
                metadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void openFilePicker() {
        // 创建文件选择器Intent
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The MIME filter limits the chooser to MP3-typed content, and CATEGORY_OPENABLE asks for
        // URIs that can be opened as streams.
        intent.setType("audio/mpeg");// 设置文件类型为MP3
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // 创建选择器
        Intent chooser = Intent.createChooser(intent, "添加到列表");

        try {
            // The result arrives in onActivityResult under REQUEST_CODE_PICK_MP3. The catch covers
            // the case where no activity can handle the chooser.
            startActivityForResult(chooser, REQUEST_CODE_PICK_MP3);
        } catch (Exception e) {
            Toast.makeText(this, "未找到文件管理器", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes, and a missing intent or URI are all ignored
        // without a message.
        if (requestCode == REQUEST_CODE_PICK_MP3 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                handleSelectedFile(uri);
            }
        }
    }

    private void handleSelectedFile(Uri uri) {
        try {
            // 获取文件真实路径
            String filePath = getFilePathFromUri(uri);
            // 检查文件是否为MP3格式
            if (filePath != null
                    && (filePath.toLowerCase().endsWith(".mp3") || uri.toString().toLowerCase().contains(".mp3"))) {
                mpFile = filePath;
                // 重新初始化MediaPlayer
                reinitializeMediaPlayer(filePath);
            } else {
                Toast.makeText(this, "请选择正确的文件", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "错误", Toast.LENGTH_SHORT).show();
        }
    }

    // content URI优先查询_data列，查询失败或无结果时退回URI字符串
    private String getFilePathFromUri(Uri uri) {
        try {
            if (uri.getScheme().equals("content")) {
                String path = null;
                String[] proj = {MediaStore.Audio.Media.DATA};
                try (Cursor cursor = getContentResolver().query(uri, proj, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        path = cursor.getString(columnIndex);
                    }
                }
                return path != null ? path : uri.toString();
            } else if (uri.getScheme().equals("file")) {
                return uri.getPath();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return uri.toString();
        }
    }

    private String getFileNameFromPath(String filePath) {
        if (filePath == null) return "未知文件";
        int lastSlashIndex = filePath.lastIndexOf('/');
        if (lastSlashIndex != -1) {
            filePath = filePath.substring(lastSlashIndex + 1);
        }
        return filePath;
    }

    /**
     * The old player is stopped, released and nulled before a new one is built. On success, title
     * and artist are refreshed, the state resets to 0 and the default display returns, so the new
     * details appear only once playback starts. On failure, the new player is released and the
     * bundled asset is reloaded through initMediaPlayer.
     */
    private void reinitializeMediaPlayer(String filePath) {
        // 释放当前MediaPlayer
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }

        // 创建新的MediaPlayer
        mp = new MediaPlayer();
        try {
            // 判断是URI还是路径
            if (filePath.startsWith("content://")) {
                Uri uri = Uri.parse(filePath);
                mp.setDataSource(this, uri);
            } else if (filePath.startsWith("file://")) {
                mp.setDataSource(filePath.substring(7));
            } else {
                mp.setDataSource(filePath);
            }
            mp.prepare();
            // 重新初始化后更新音乐信息
            preloadMusicInfo(filePath);
            // 重置播放状态并恢复默认显示
            mpState = 0;
            control.setImageResource(R.drawable.play_btn);
            setDefaultDisplay();
            Toast.makeText(this, "加载成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "加载失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            // 加载失败时恢复默认文件
            try {
                mp.release();
                // Reset before initMediaPlayer, because that method reads mpFile to choose the
                // asset to open.
                mpFile = "default_music.mp3";
                mpState = 0;
                control.setImageResource(R.drawable.play_btn);
                initMediaPlayer();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // 销毁时释放MediaPlayer
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees whichever player mp refers to at this point, including one created during a
        // fallback reload.
        if (mp != null) {
            mp.release();
        }
    }

    /**
     * Inflates activity_main again as the content view without calling initViews or
     * setupClickListeners.
     */
    class ToMainListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MainActivity.this.setContentView(R.layout.activity_main);
        }
    }

    /**
     * Opens a fixed web address through ACTION_VIEW, the same way the website button does.
     */
    class BilibiliListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse("https://b23.tv/OkCuKte");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
