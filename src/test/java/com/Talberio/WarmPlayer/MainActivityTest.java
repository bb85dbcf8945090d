/*
 * Robolectric tests that drive MainActivity's player screen by clicking its views. Each test reads
 * the activity's private player through reflection and checks ShadowMediaPlayer states, the button
 * and cover drawables, the title labels, toasts and started intents. Before every test the setup
 * makes any data source playable and records the asset file descriptors the activity opens. pick
 * imitates the file chooser by feeding a result back for the intent the add button started. Two
 * nested classes supply test data: a retriever shadow returns a chosen embedded picture, and a
 * content provider answers every query with one file path.
 */
package com.Talberio.WarmPlayer;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * These are descriptors the activity hands to the player for asset sources; the launch test
     * expects every one of them closed.
     */
    private final List<FileDescriptor> assetFds = new ArrayList<>();

    @Before
    public void launch() {
        // Robolectric's MediaPlayer stands in for a decoder: it plays any source it has media info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The transform turns a descriptor and offset into a data source key such as fd@offset;
        // recording fd here is how the test sees the descriptors.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            assetFds.add(fd);
            return fd + "@" + offset;
        });
        // setup runs create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void launchShowsDefaultsAndPreparesTheAsset() {
        assertEquals("WarmPlayer", text(R.id.topic));
        assertEquals("Demo Artist", text(R.id.author));
        assertEquals(R.drawable.default_cover, image(R.id.mpCover));
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player()).getState());
        assertNull(ShadowToast.getTextOfLatestToast());
        // At least one asset descriptor was used, and none of them is still valid, so each was
        // closed after being handed to the player.
        assertFalse(assetFds.isEmpty());
        assertEquals(0, assetFds.stream().filter(FileDescriptor::valid).count());
    }

    @Test
    public void controlPlaysShowingTheTrackThenPauses() {
        click(R.id.controlBtn);
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.pause_btn, image(R.id.controlBtn));
        // The first play replaces the launch labels with the loaded track's title and artist
        // fallback; the asset has no tags, so its name is shown.
        assertEquals("default_music", text(R.id.topic));
        assertEquals("未知艺术家", text(R.id.author));
        assertEquals(R.drawable.default_cover, image(R.id.mpCover));

        click(R.id.controlBtn);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
        assertEquals(R.drawable.play_btn, image(R.id.controlBtn));
    }

    @Test
    public void stopRestoresDefaultsAndPlaysAgainOnlyWhilePlaying() {
        click(R.id.controlBtn);
        click(R.id.stopBtn);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player()).getState());
        assertEquals(R.drawable.play_btn, image(R.id.controlBtn));
        assertEquals("WarmPlayer", text(R.id.topic));
        assertEquals("Demo Artist", text(R.id.author));
        click(R.id.controlBtn);
        assertTrue(player().isPlaying());

        // After a pause, stop changes nothing: the player stays PAUSED and the track title stays.
        // Stop resets only while playing.
        click(R.id.controlBtn);
        click(R.id.stopBtn);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
        assertEquals("default_music", text(R.id.topic));
    }

    @Test
    public void addOpensTheAudioChooserOrToastsWithoutAFileManager() {
        click(R.id.addList);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 100 is the value the result handler must match; pick depends on
        // receiveResult sending it back with that code.
        assertEquals(100, started.requestCode);
        assertEquals("添加到列表", started.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("audio/mpeg", inner.getType());
        assertTrue(inner.hasCategory(Intent.CATEGORY_OPENABLE));

        // With checkActivities(true), starting an intent that no activity resolves throws, so the
        // second click takes the toast branch.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.addList);
        assertEquals("未找到文件管理器", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = RetrieverWithPicture.class)
    public void pickedMp3FileLoadsAndShowsItsTagsAndPictureOnPlay() throws IOException {
        ShadowMediaMetadataRetriever.addMetadata("/music/song.mp3", METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata("/music/song.mp3", METADATA_KEY_ARTIST, "Singer");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x2 PNG; a cover width of 3 later proves the cover came from these bytes and not from
        // the default drawable.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        RetrieverWithPicture.picture = png.toByteArray();
        // Playback is started first, so the checks below show that a successful load resets the
        // button to play and the title to the launch default.
        click(R.id.controlBtn);

        pick(RESULT_OK, "file:///music/song.mp3");
        assertEquals("加载成功", ShadowToast.getTextOfLatestToast());
        // The player's source is the file path, not the URI string.
        assertEquals(DataSource.toDataSource("/music/song.mp3"), shadowOf(player()).getDataSource());
        assertEquals(R.drawable.play_btn, image(R.id.controlBtn));
        assertEquals("WarmPlayer", text(R.id.topic));

        click(R.id.controlBtn);
        assertTrue(player().isPlaying());
        assertEquals("Song", text(R.id.topic));
        assertEquals("Singer", text(R.id.author));
        ImageView cover = activity.findViewById(R.id.mpCover);
        assertEquals(3, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void pickedContentUriLoadsTheFileOfItsDataColumn() {
        Robolectric.setupContentProvider(PickedFiles.class, "picked");
        pick(RESULT_OK, "content://picked/audio/7");
        assertEquals("加载成功", ShadowToast.getTextOfLatestToast());
        click(R.id.controlBtn);
        // No metadata exists for that path, so the title is the _data file name without its
        // extension.
        assertEquals("track", text(R.id.topic));
    }

    @Test
    public void wrongRefusedOrCancelledPicksKeepOrReloadTheDefault() {
        // A file that is not mp3 is refused with a toast before any load.
        pick(RESULT_OK, "file:///music/cover.png");
        assertEquals("请选择正确的文件", ShadowToast.getTextOfLatestToast());

        List<MediaPlayer> players = new ArrayList<>();
        // The listener records each MediaPlayer the activity creates from here on; players.get(0)
        // is the first one created after this point.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        click(R.id.controlBtn);
        // addException makes setDataSource throw this IOException for that source, and the toast
        // then carries its message.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/broken.mp3"), new IOException("坏文件"));
        pick(RESULT_OK, "file:///music/broken.mp3");
        assertEquals("加载失败: 坏文件", ShadowToast.getTextOfLatestToast());
        // The failing load released the earlier player (END); the default track was loaded again,
        // so playback resumes with default_music.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(R.drawable.play_btn, image(R.id.controlBtn));
        click(R.id.controlBtn);
        assertTrue(player().isPlaying());
        assertEquals("default_music", text(R.id.topic));

        ShadowToast.reset();
        // A cancelled result neither toasts nor disturbs the player that is still playing.
        pick(RESULT_CANCELED, "file:///music/song.mp3");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(player().isPlaying());
    }

    @Test
    public void aboutStartsAboutActivityWithThePageTransition() {
        click(R.id.about);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.anim.next_page, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.last_page, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void websiteAndWarmaPageOpenTheirLinks() {
        click(R.id.toWebsite);
        assertLink("https://player-site.example/");
        click(R.id.warmaPage);
        assertLink("https://b23.tv/OkCuKte");
    }

    @Test
    public void toMainSetsTheMainLayoutAgain() {
        View cover = activity.findViewById(R.id.mpCover);
        click(R.id.toMain);
        // Setting the layout again inflates new views, so the old cover reference no longer
        // matches.
        assertNotSame(cover, activity.findViewById(R.id.mpCover));
        assertNotNull(activity.findViewById(R.id.controlBtn));
    }

    @Test
    public void destroyReleasesThePlayer() {
        MediaPlayer mp = player();
        // Destroying the activity must release the player; END is the state a released player
        // reaches.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }

    private MediaPlayer player() {
        // The field is private, and a load can replace its instance, so tests call player() again
        // rather than keep an old reference.
        return ReflectionHelpers.getField(activity, "mp");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertLink(String uri) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getDataString());
    }

    /** Picks a file as the chooser would: its result goes back for the request that add started. */
    private void pick(int resultCode, String uri) {
        click(R.id.addList);
        // The intent returned is the chooser; receiveResult matches it to its request code and
        // calls the activity's result handler.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, resultCode, new Intent().setData(Uri.parse(uri)));
    }

    /** Robolectric's retriever gives no embedded picture: this one gives the test's. */
    @Implements(MediaMetadataRetriever.class)
    public static class RetrieverWithPicture extends ShadowMediaMetadataRetriever {
        /**
         * Static because Robolectric creates the shadow instance itself; the test sets the bytes
         * before the activity asks for the picture.
         */
        static byte[] picture;

        @Implementation
        protected byte[] getEmbeddedPicture() {
            return picture;
        }
    }

    /** A content provider whose every row points at one file in its _data column. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media.DATA});
            // Each query returns this one row, whatever the URI, projection or selection.
            cursor.addRow(new Object[] {"/storage/Music/track.mp3"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
