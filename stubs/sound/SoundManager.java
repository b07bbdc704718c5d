/*
 * Stand-in for the platform's audio output: it opens sound channels that play nothing (see
 * SoundChannel) and remembers them.
 */
package sound;

import java.util.ArrayList;
import java.util.List;

public final class SoundManager {

    private final List<SoundChannel> channels = new ArrayList<>();

    public SoundChannel createChannel(String name, boolean loop) {
        SoundChannel channel = new SoundChannel(name);
        channels.add(channel);
        return channel;
    }

    public SoundChannel createChannel(String name) {
        return createChannel(name, false);
    }

    public List<SoundChannel> getChannels() {
        return channels;
    }
}
