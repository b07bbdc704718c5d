/*
 * Stand-in for a sound channel of the platform's audio output: it plays nothing, but keeps the
 * state a real channel would have (playing, volume, released).
 */
package sound;

public final class SoundChannel {

    private final String name;
    private final boolean loop;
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

    public boolean isLoop() {
        return loop;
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
