/*
 * Starts the MIDlet in a headless emulator before each test and waits for its main menu. The tests
 * then check menu navigation, exit, pause, and the canvas's moving, turning and row clearing.
 * await polls the current screen, field reads private midlet members by reflection, and choose
 * fires the list's select command directly. Canvases that are never shown get no fall thread, so
 * their key presses act alone.
 */
package free.tetris;

import static org.junit.Assert.*;

import java.util.function.Predicate;
import javax.microedition.lcdui.*;
import org.junit.*;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class TetrisMIDletTest {
  
  private TetrisMIDlet midlet;
  
  // Запуск в эмуляторе
  @Before
  public void start() throws Exception {
    Headless.main(new String[] {"--appclassloader", "system", "free.tetris.TetrisMIDlet"});
    midlet = (TetrisMIDlet) MIDletBridge.getCurrentMIDlet();
    await(d -> d == midlet.mainMenu);
  }
  
  // Ждем нужный экран
  private Displayable await(Predicate<Displayable> shown) throws Exception {
    // Polls every 20 ms and fails after 250 tries, about five seconds.
    for ( int i = 0; !shown.test(Display.getDisplay(midlet).getCurrent()); i++ ) {
      assertTrue(i < 250);
      Thread.sleep(20);
    }
    return Display.getDisplay(midlet).getCurrent();
  }
  
  // Закрытое поле
  private Object field(String name) throws Exception {
    java.lang.reflect.Field f = TetrisMIDlet.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(midlet);
  }
  
  // Выбор пункта меню
  private void choose(int index) {
    midlet.mainMenu.setSelectedIndex(index, true);
    // Calls the handler directly, as a device selection would.
    midlet.commandAction(List.SELECT_COMMAND, midlet.mainMenu);
  }
  
  @Test
  public void startShowsMainMenu() {
    assertEquals("Главное меню", midlet.mainMenu.getTitle());
    String[] items = {"Играть", "Помощь", "Об игре"};
    for ( int i = 0; i < 3; i++ ) assertEquals(items[i], midlet.mainMenu.getString(i));
  }
  
  @Test
  public void helpAndAboutReturnToMenu() throws Exception {
    // Index 1 opens the help form, 2 the about form; back must return to the menu each time.
    for ( int i = 1; i <= 2; i++ ) {
      Displayable form = (Displayable) field(i == 1 ? "helpForm" : "aboutForm");
      choose(i);
      await(d -> d == form);
      midlet.commandAction((Command) field("backCommand"), form);
      await(d -> d == midlet.mainMenu);
    }
  }
  
  @Test
  public void exitEndsMidlet() throws Exception {
    midlet.commandAction((Command) field("exitCommand"), midlet.mainMenu);
    // Expects the emulator to drop the midlet's context once exit is handled.
    assertNull(MIDletBridge.getMIDletContext(midlet));
  }
  
  @Test
  public void pauseShowsMenu() throws Exception {
    choose(1);
    await(d -> d instanceof Form);
    midlet.pauseApp();
    await(d -> d == midlet.mainMenu);
  }
  
  @Test
  public void playMovesAndFalls() throws Exception {
    choose(0);
    GameCanvas game = (GameCanvas) await(d -> d instanceof GameCanvas);
    // Holding the canvas lock keeps the fall thread from moving the figure; spawn column 4 plus
    // one is 5.
    synchronized ( game ) {
      game.keyPressed(Canvas.KEY_NUM6);
      assertEquals(5, game.figureX);
    }
    // Long enough for at least two half-second fall ticks.
    Thread.sleep(1200);
    assertTrue(game.figureY > 0);
    // Новой фигуре нет места
    synchronized ( game ) {
      // Column 5 of row 0 blocks every shape's spawn, so the game returns to the menu.
      game.field[0][5] = true;
      game.newFigure();
    }
    await(d -> d == midlet.mainMenu);
  }
  
  @Test
  public void movesIntoWallsOrSquaresAreRefused() {
    // figureY is 0 from the constructor's spawn.
    GameCanvas game = new GameCanvas(midlet); // не на экране
    game.figure = GameCanvas.SHAPES[0];
    game.figureX = 0;
    // getKeyCode maps a game action to a key, exercising the getGameAction branch.
    game.keyPressed(game.getKeyCode(Canvas.LEFT));
    assertEquals(0, game.figureX);
    // The bar's third square would land here, so the step down is refused.
    game.field[1][2] = true;
    game.keyPressed(Canvas.KEY_NUM8);
    assertEquals(0, game.figureY);
    // The turned bar lies in column 3, rows 0 to 3, so this square blocks the turn.
    game.field[2][3] = true;
    game.keyPressed(Canvas.KEY_NUM5);
    assertSame(GameCanvas.SHAPES[0], game.figure);
    game.field[2][3] = false;
    game.keyPressed(game.getKeyCode(Canvas.UP));
    assertArrayEquals(new int[] {3, 0, 3, 1, 3, 2, 3, 3}, game.figure);
  }
  
  @Test
  public void fullRowIsRemovedAndRowsAboveMoveDown() {
    GameCanvas game = new GameCanvas(midlet);
    // The bar at x 0 to 3 completes row 19; it cannot drop, settles, and the cleared row lets row
    // 18's square move into row 19.
    for ( int x = 4; x < 10; x++ ) game.field[19][x] = true;
    game.field[18][9] = true;
    game.figure = GameCanvas.SHAPES[0];
    game.figureX = 0;
    game.figureY = 19;
    game.fall();
    assertTrue(game.field[19][9]);
    assertFalse(game.field[19][0] || game.field[18][9]);
  }
}
