/*
 * Checks that the volume chosen in Settings reaches the game's players, that a jump plays one of
 * them to its end, and that the lowest setting makes none.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.Test;

public class SoundTest {
  private Phone phone = new Phone();

  @After
  public void leave() {
    phone.leave();
  }

  @Test
  public void theVolumeReachesTheGamesSounds() {
    // The gauge keeps its value between visits: 3 goes to 1 here, to 2 at the second call and to 0
    // at the third.
    volume(Phone.LEFT, Phone.LEFT);
    KCanvas game = phone.newGame();
    Player[] players = (Player[]) Phone.get(game, "players");
    assertEquals(5, players.length);
    for (int i = 0; i < players.length; i++) {
      assertEquals(Player.REALIZED, players[i].getState());
      assertEquals(60, ((VolumeControl) players[i].getControl("VolumeControl")).getLevel());
    }
    for (int jump = 0; jump < 2; jump++) {
      phone.key(Phone.FIRE);
      assertEquals(Player.STARTED, players[1].getState());
      Phone.await(() -> !(Boolean) Phone.get(game, "midiPlaying"));
      // Once its sound ends the jump player falls back to PREFETCHED, and the second jump shows it
      // plays again.
      assertEquals(Player.PREFETCHED, players[1].getState());
    }
    phone.leave();

    volume(Phone.RIGHT);
    players = (Player[]) Phone.get(phone.newGame(), "players");
    assertEquals(100, ((VolumeControl) players[0].getControl("VolumeControl")).getLevel());
    phone.leave();

    volume(Phone.LEFT, Phone.LEFT);
    assertNull(Phone.get(phone.newGame(), "players"));
  }

  private void volume(int... keys) {
    phone.menu(2);
    for (int key : keys) {
      phone.key(key);
    }
    phone.command("Ok");
  }
}
