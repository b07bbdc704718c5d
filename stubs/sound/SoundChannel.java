/*
 * Stand-in for a sound channel of the platform's audio output: it plays nothing, but keeps the
 * state a real channel would have (playing, volume, released).
 */
package sound;

public final class SoundChannel {

    private String name;
    private boolean playing;
    private boolean disposed;
    private float volume = 1f;

    SoundChannel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** -1 repeats for ever, 0 plays once; nothing plays, so it changes nothing. */
    public void setRepeatCount(int count) {
    }

    /** Nothing plays, so the stereo position changes nothing. */
    public void setPan(float pan) {
    }

    public void play() {
        if (disposed) {
            throw new IllegalStateException(name + " is released");
        }
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void dispose() {
        playing = false;
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
