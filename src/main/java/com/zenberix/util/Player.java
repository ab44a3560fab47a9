package com.zenberix.util;

import android.media.MediaPlayer;

/**
 * 语音表情共用的播放器
 */
public class Player extends MediaPlayer {

}
