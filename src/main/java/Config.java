/**
 * Settings the game starts with.
 */
final class Config {
    // 音乐开关：加载时交给 MusicPlayer.enabled
    static boolean soundOn = true;
}
