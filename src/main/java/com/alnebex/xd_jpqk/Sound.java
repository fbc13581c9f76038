package com.alnebex.xd_jpqk;

import android.content.Context;
import android.media.MediaPlayer;

public class Sound {
	public static Context context;
	public static MediaPlayer mp;

	public static int Music_开机 = 0;
	public static int Music_战斗 = R.raw.music2;
	public static int Music_野外 = 2;
	public static int Music_山洞 = 3;

	public static int pos = 0;// 当前播放的位置，音乐恢复时开始播放的位置
	public static int curMusic = -1;

	private static boolean curLoop = true;

	static int volume = 60;

	static boolean isProtected;

	static Sound me;

	public Sound(Context _context) {
		context = _context;
	}

	/**
	 * MediaPlayer.create returns null when the resource cannot be opened; later calls still use mp
	 * without a check. The old player, stopped or not, is released before it is replaced.
	 */
	private static void initMusic(int aID, boolean aLoop) {
		if (mp != null)
			mp.release();
		mp = MediaPlayer.create(context, aID);// 创建一个MediaPlayer
		if (mp != null) {
			mp.setLooping(aLoop);
		}
	}

	/** input is a percentage; the player takes a gain from 0 to 1. */
	public static void setVolume(int input) {
		mp.setVolume(input / 100f, input / 100f);
		return;
	}

	/**
	 * Passing -1 does nothing; passing the music already playing also returns early, so a
	 * different loops flag is ignored.
	 */
	public static void playmusic(int musicName, boolean loops) {
		if (musicName != -1) {
			if (musicName == curMusic) {// 如果为当前音乐，则直接返回
				return;
			}

			if (curMusic != -1) {// 如果之前有音乐在播放停掉
				stopMusic();
			}

			curMusic = musicName;// 背景音乐赋值
			curLoop = loops;

			initMusic(musicName, loops);// 初始化当前的音乐
			setVolume(volume);// 定音量
			// A freshly created player is not playing, so the seek only matters if create hands
			// back a running one.
			if (mp.isPlaying()) {
				mp.seekTo(0);
			}
			mp.start();// 播放音乐
		}
	}

	private static void stopMusic() {
		mp.stop();
	}

	public static void stopCurMusic() {
		if (curMusic != -1) {
			mp.stop();
			curMusic = -1;
		}
	}
	
	/**
	 * Saves the position so playCurMusic resumes from the same place. Before the first track
	 * (the logos) there is no player, and both do nothing.
	 */
	public static void pauseCurMusic() {
		if (mp == null)
			return;
		pos = mp.getCurrentPosition();
		mp.pause();
	}
	public static void playCurMusic() {
		if (mp == null)
			return;
		mp.seekTo(pos);
		mp.start();
	}
}
