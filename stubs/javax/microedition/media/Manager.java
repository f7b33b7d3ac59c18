/*
 * Stand-in for the phone's sound device, loaded ahead of MicroEmulator's Manager by the start
 * command and the tests and left out of the MIDlet JAR. The emulator's Manager lists no content
 * types and has no tone player, and these machines have no sound device, so SilentPlayer plays
 * every sound silently for its length. Only the members the game calls.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;

/**
 * Hands out SilentPlayers. Unlike MIDP's Manager, it ignores the protocol asked about, and a null
 * content type gets a MediaException rather than a guess from the data.
 */
public final class Manager {
  public static String[] getSupportedContentTypes(String protocol) {
    return new String[] {"audio/midi", "audio/x-tone-seq"};
  }

  /**
   * Reads the stream as a MIDI sequence, for its length.
   */
  public static Player createPlayer(InputStream stream, String type)
    throws IOException, MediaException {
    if (stream == null) {
      throw new IllegalArgumentException("null stream");
    }
    if (!"audio/midi".equals(type)) {
      throw new MediaException("unsupported content type " + type);
    }
    try {
      return new SilentPlayer(type, MidiSystem.getSequence(new BufferedInputStream(stream))
                                               .getMicrosecondLength());
    }
    catch (InvalidMidiDataException e) {
      throw new MediaException(e.getMessage());
    }
    catch (IOException e) {
      throw new MediaException(e.getMessage());
    }
  }

  public static Player createPlayer(String locator) throws IOException, MediaException {
    if (!"device://tone".equals(locator)) {
      throw new MediaException("unsupported locator " + locator);
    }
    return new SilentPlayer("audio/x-tone-seq", 0);
  }
}
