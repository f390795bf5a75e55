/*
 * Runs one Tetris game on a canvas. The state is a 10×20 grid of settled squares and one falling
 * figure, stored as four (x, y) offsets from figureX, figureY. A timer thread calls fall every
 * half second while key presses move or turn the figure, and every move is checked by fits. fall,
 * keyPressed and paint lock the canvas, so the two threads never interleave. A figure that cannot
 * drop is written into the grid, full rows are cleared and newFigure spawns the next one.
 */
package free.tetris;

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
  
  // Размеры поля
  static final int WIDTH = 10, HEIGHT = 20;
  
  // Семь фигур: (x, y) их квадратиков
  static final int[][] SHAPES = {
    {0, 0, 1, 0, 2, 0, 3, 0}, {0, 0, 1, 0, 0, 1, 1, 1},
    {0, 0, 1, 0, 2, 0, 1, 1}, {1, 0, 2, 0, 0, 1, 1, 1},
    {0, 0, 1, 0, 1, 1, 2, 1}, {0, 0, 1, 0, 2, 0, 0, 1},
    {0, 0, 1, 0, 2, 0, 2, 1}};
  
  private TetrisMIDlet midlet;
  private Random random = new Random();
  
  // Упавшие квадратики
  boolean[][] field = new boolean[HEIGHT][WIDTH];
  
  // Падающая фигура и ее место
  int[] figure;
  /**
   * Origin of the figure's offsets; offsets are never negative, so this is its top-left corner.
   */
  int figureX, figureY;
  
  // Конструктор: новая игра
  public GameCanvas(TetrisMIDlet midlet) {
    this.midlet = midlet;
    newFigure();
  }
  
  // Игра на экране: падение
  protected void showNotify() {
    // Each showing starts a new thread; run ends it once the canvas is hidden.
    new Thread(this).start();
  }
  
  // Падение на ряд в полсекунды
  public void run() {
    try {
      while ( true ) {
        Thread.sleep(500);
        if ( !isShown() ) return; // игру скрыли
        fall();
      }
    } catch ( InterruptedException e ) {}
  }
  
  // Новая фигура; нет места - главное меню
  void newFigure() {
    figure = SHAPES[random.nextInt(SHAPES.length)];
    // Spawns at column 4; every shape has a square at offset (1, 0), so a settled square at row 0,
    // column 5 blocks any spawn.
    figureX = WIDTH / 2 - 1;
    figureY = 0;
    // No room for the new figure means game over, handled by calling the midlet's startApp.
    if ( !fits(figure, figureX, figureY) ) midlet.startApp();
  }
  
  // Есть ли место фигуре f в (x, y)
  boolean fits(int[] f, int x, int y) {
    // Checks four (x, y) pairs; a cell fails past either side wall, below the floor or on a
    // settled square.
    for ( int i = 0; i < 8; i += 2 ) {
      int cx = x + f[i], cy = y + f[i + 1];
      if ( cx < 0 || cx >= WIDTH || cy >= HEIGHT || field[cy][cx] )
        return false;
    }
    return true;
  }
  
  // Сдвигаем фигуру f, если есть место
  boolean move(int[] f, int dx, int dy) {
    // A refused move changes nothing, so a blocked turn keeps the old figure array.
    if ( !fits(f, figureX + dx, figureY + dy) ) return false;
    figure = f;
    figureX += dx;
    figureY += dy;
    repaint();
    return true;
  }
  
  // Фигура, повернутая на четверть
  int[] turned() {
    int n = 0, f[] = new int[8];
    // n is the largest coordinate on either axis; new x = n - y, new y = x. The horizontal bar has
    // n = 3, so (0,0)…(3,0) becomes (3,0)…(3,3).
    for ( int i = 0; i < 8; i++ ) n = Math.max(n, figure[i]);
    for ( int i = 0; i < 8; i += 2 ) {
      f[i] = n - figure[i + 1];
      f[i + 1] = figure[i];
    }
    return f;
  }
  
  // Падение; если некуда - фигура ложится
  synchronized void fall() {
    // A refused step down leaves the figure settling where it is.
    if ( move(figure, 0, 1) ) return;
    for ( int i = 0; i < 8; i += 2 )
      field[figureY + figure[i + 1]][figureX + figure[i]] = true;
    // Убираем полные ряды
    for ( int y = 0; y < HEIGHT; y++ ) {
      boolean full = true;
      for ( int x = 0; x < WIDTH; x++ ) full &= field[y][x];
      if ( full ) {
        // Moves row references 0..y-1 down one and overwrites full row y; row 0 needs a new array
        // or rows 0 and 1 would share one. Scanning top-down clears several full rows in one pass.
        System.arraycopy(field, 0, field, 1, y);
        field[0] = new boolean[WIDTH];
      }
    }
    newFigure();
  }
  
  // Управление
  protected synchronized void keyPressed(int key) {
    int action = getGameAction(key);
    if ( key == KEY_NUM4 || action == LEFT ) move(figure, -1, 0);
    else if ( key == KEY_NUM6 || action == RIGHT ) move(figure, 1, 0);
    else if ( key == KEY_NUM8 || action == DOWN ) move(figure, 0, 1);
    else if ( key == KEY_NUM5 || key == KEY_NUM2 || action == FIRE || action == UP )
      move(turned(), 0, 0);
  }
  
  // Рисуем поле по размеру экрана
  protected synchronized void paint(Graphics g) {
    // Largest square cell that fits both axes; 240×320 gives min(24, 16) = 16 and left = 40,
    // centring the field.
    int size = Math.min(getWidth() / WIDTH, getHeight() / HEIGHT);
    int left = (getWidth() - size * WIDTH) / 2;
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0xFFFFFF);
    g.drawRect(left - 1, -1, size * WIDTH + 1, size * HEIGHT + 1);
    // Cells are one pixel short so gaps separate them.
    for ( int y = 0; y < HEIGHT; y++ )
      for ( int x = 0; x < WIDTH; x++ )
        if ( field[y][x] ) g.fillRect(left + x * size, y * size, size - 1, size - 1);
    for ( int i = 0; i < 8; i += 2 )
      g.fillRect(left + (figureX + figure[i]) * size, (figureY + figure[i + 1]) * size,
        size - 1, size - 1);
  }
}
