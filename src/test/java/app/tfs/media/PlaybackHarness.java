package app.tfs.media;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import androidx.media3.common.ForwardingPlayer;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import app.tfs.MyApp;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Test side of real playback under Robolectric (BUILD-RECIPE.md section 13): an AAC decoder that writes silent frames,
 * an audio track paced by Robolectric's clock, and time driven in 10 ms steps. Tests using it declare
 * {@code @Config(shadows = PlaybackHarness.PacedAudioTrack.class)} and call {@link #install()} in {@code @Before}.
 */
public final class PlaybackHarness {

    private static final String AAC = "audio/mp4a-latm";

    private PlaybackHarness() {
    }

    /** Registers the AAC decoder; media3's decoder cache outlives Robolectric's codec list, so it is cleared. */
    public static void install() {
        MediaCodecUtil.clearDecoderInfoCache();
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, AAC);
        MediaCodecInfo info = MediaCodecInfoBuilder.newBuilder().setName("test.aac.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
                .build();
        ShadowMediaCodecList.addCodec(info);
        ShadowMediaCodec.addDecoder("test.aac.decoder", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, new SilentAac()));
    }

    /** Consumes one AAC access unit and writes 1024 silent 16-bit frames per channel. */
    private static final class SilentAac implements ShadowMediaCodec.CodecConfig.Codec {
        private int channels = 1;

        @Override
        public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (!in.hasRemaining()) {
                return;
            }
            in.position(in.limit());
            out.put(new byte[1024 * 2 * channels]);
        }
    }

    /** Audio track whose head follows Robolectric's clock while playing, never ahead of what was written. */
    @Implements(AudioTrack.class)
    public static class PacedAudioTrack extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        private long playedFrames;
        private long lastNanos = -1;

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long now = SystemClock.elapsedRealtimeNanos();
            if (lastNanos >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                playedFrames += (now - lastNanos) * track.getSampleRate() / 1_000_000_000L;
            }
            lastNanos = now;
            playedFrames = Math.min(playedFrames, super.getPlaybackHeadPosition());
            return (int) playedFrames;
        }

        @Implementation
        @Override
        protected void play() {
            lastNanos = SystemClock.elapsedRealtimeNanos();
            super.play();
        }

        @Implementation
        @Override
        protected void flush() {
            playedFrames = 0;
            super.flush();
        }
    }

    /** Destroys the test's media service (its player and session), so no player thread outlives the test. */
    public static void release() {
        app.tfs.AppHarness.mediaService().onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service's ExoPlayer. */
    public static ExoPlayer exo() {
        return (ExoPlayer) ((ForwardingPlayer) MyApp.getInstance(RuntimeEnvironment.getApplication()).player).getWrappedPlayer();
    }

    /** Audio decoder counters of the current playback (null before audio was enabled). */
    public static DecoderCounters audio() {
        return exo().getAudioDecoderCounters();
    }

    /** Audio buffers the decoder has put out (and the renderer consumed) so far, 0 when none. */
    public static int decodedBuffers() {
        DecoderCounters c = audio();
        if (c == null) {
            return 0;
        }
        c.ensureUpdated();
        return c.renderedOutputBufferCount;
    }

    /** Advances time by ms in 10 ms steps: the playback thread, then the main looper, then a little real time. */
    public static void step(long ms) {
        for (long t = 0; t < ms; t += 10) {
            tick();
        }
    }

    private static void tick() {
        Looper playback = exo().getPlaybackLooper();
        if (!playback.getThread().isAlive()) {
            throw new AssertionError("the player's playback thread died");
        }
        shadowOf(playback).idle();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Steps time until the condition holds (fails after timeoutMs of wall time). */
    public static void until(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            tick();
        }
    }
}
