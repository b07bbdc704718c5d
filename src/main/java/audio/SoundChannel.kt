/*
 * Lets code in the audio package refer to sound.SoundChannel as audio.SoundChannel.
 */
package audio

typealias SoundChannel = sound.SoundChannel
