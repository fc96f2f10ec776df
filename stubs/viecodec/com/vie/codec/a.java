package com.vie.codec;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import quanodor.brn;
import quanodor.bru;
import quanodor.brz;

/**
 * STAND-IN for the vendor video transcoder's composer (com.vie.codec, not served anywhere; a
 * video engine is not rebuilt). It does the plain part of a trim: the samples of each segment's
 * time range are copied from the source into an MP4 at the output path with the host's
 * MediaExtractor/MediaMuxer, without re-encoding, so the audio/video strategies are kept but not
 * applied. The listener hears progress, completion, failure or cancellation on the main thread.
 */
public class a {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final brn output;
    private final List<bru> segments = new ArrayList<>();
    private b listener;
    private brz audioStrategy;
    private brz videoStrategy;

    private a(brn output) {
        this.output = output;
    }

    public static a a(brn output) {
        return new a(output);
    }

    public a a(bru segment) {
        segments.add(segment);
        return this;
    }

    public a a(b listener) {
        this.listener = listener;
        return this;
    }

    public a a(brz audioStrategy) {
        this.audioStrategy = audioStrategy;
        return this;
    }

    public a b(brz videoStrategy) {
        this.videoStrategy = videoStrategy;
        return this;
    }

    /** Starts the trim; cancel the Future to stop it. */
    public Future<Void> b() {
        final Handler main = new Handler(Looper.getMainLooper());
        return EXECUTOR.submit(() -> {
            try {
                copySegments(main);
                main.post(() -> listener.a(0));
            } catch (InterruptedException e) {
                main.post(() -> listener.f());
            } catch (Throwable t) {
                main.post(() -> listener.a(t));
            }
            return null;
        });
    }

    @SuppressLint("WrongConstant")
    private void copySegments(Handler main) throws Exception {
        MediaMuxer muxer = new MediaMuxer(output.a(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            long total = 0;
            for (bru s : segments) {
                total += s.c() - s.b();
            }
            long done = 0;
            boolean started = false;
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (bru s : segments) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(s.a().b(), android.net.Uri.fromFile(new java.io.File(s.a().a())), null);
                    int[] tracks = new int[extractor.getTrackCount()];
                    for (int i = 0; i < tracks.length; i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        tracks[i] = started ? i : muxer.addTrack(format);
                        extractor.selectTrack(i);
                    }
                    if (!started) {
                        muxer.start();
                        started = true;
                    }
                    extractor.seekTo(s.b(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    while (true) {
                        if (Thread.interrupted()) {
                            throw new InterruptedException();
                        }
                        info.size = extractor.readSampleData(buffer, 0);
                        long time = extractor.getSampleTime();
                        if (info.size < 0 || time > s.c()) {
                            break;
                        }
                        info.offset = 0;
                        info.presentationTimeUs = done + Math.max(0, time - s.b());
                        info.flags = extractor.getSampleFlags();
                        muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                        final double progress = total <= 0 ? 0 : (double) (info.presentationTimeUs) / total;
                        main.post(() -> listener.a(Math.min(1.0, progress)));
                        extractor.advance();
                    }
                    done += s.c() - s.b();
                } finally {
                    extractor.release();
                }
            }
            if (started) {
                muxer.stop();
            }
        } finally {
            muxer.release();
        }
    }
}
