/*
 * Stand-in for a sound channel of the platform's audio output: it plays nothing, but keeps the
 * state a real channel would have (playing, volume, released).
 */
package sound;

public final class SoundChannel {

    private String name;
    private boolean loop;
    private float pan;
    private boolean playing;
    private boolean disposed;
    private float volume = 1f;

    SoundChannel(String name, boolean loop) {
        this.name = name;
        this.loop = loop;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLoop() {
        return loop;
    }

    /** -1 repeats for ever, 0 plays once. */
    public void setRepeatCount(int count) {
        loop = count < 0;
    }

    public float getPan() {
        return pan;
    }

    public void setPan(float pan) {
        this.pan = pan;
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
