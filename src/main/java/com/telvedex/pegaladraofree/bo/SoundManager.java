/*
 * Plays one looping sound from the app's "sound/" assets through a single MediaPlayer, at a volume
 * set by initSounds. Callers must call initSounds first, then loadSound to prepare a file, then
 * playSound to start it. killPool stops and releases the current player, and loadSound calls it
 * first, so at most one player exists at a time.
 */
package com.telvedex.pegaladraofree.bo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class SoundManager {
	private static final String ASSET_SOUND_PATH = "sound/";

	private AudioManager mAudioManager;
	private Context mContext;
	private MediaPlayer mMediaPlayer;
	private AssetManager mAssets;

	public static long time = 0;
	private int mVolume = 5;

	public void initSounds(Context theContext, int volume) {
		mContext = theContext;
		mVolume = volume;
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mAssets = mContext.getAssets();
	}

	public void loadSound(String filename) {
		killPool();

		mMediaPlayer = new MediaPlayer();
		// Maps the stored volume onto MediaPlayer's 0.0 to 1.0 scale by dividing by 30; the
		// default 5 gives about 0.167 on each channel.
		mMediaPlayer.setVolume(mVolume / 30.0f, mVolume / 30.0f);
		try (AssetFileDescriptor descriptor = mAssets.openFd(ASSET_SOUND_PATH + filename)) {
			mMediaPlayer.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			mMediaPlayer.prepare();
			
			// KLudge: set media player on loop!
			mMediaPlayer.setLooping(true);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void playSound(String filename) {
		// Each call also sets the system music stream to mVolume. The filename argument is not
		// used: whatever loadSound prepared is started, and nothing plays if no player exists.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
                if (mMediaPlayer != null){
                    mMediaPlayer.start();
                }
	}

	public void killPool() {
		if (mMediaPlayer != null) {
                        mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			// Nulling the field lets playSound and a repeated killPool skip the released player.
			mMediaPlayer = null;
		}
	}
}
