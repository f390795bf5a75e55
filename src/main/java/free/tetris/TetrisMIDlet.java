package free.tetris;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class TetrisMIDlet extends MIDlet implements CommandListener {
  
  private Command
    exitCommand = new Command("Выйти", Command.EXIT, 1),
    selectCommand = new Command("Выбрать", Command.SCREEN, 2),
    backCommand = new Command("Назад", Command.SCREEN, 1);
  
  // Окна помощи и "Об игре"
  private Form
    helpForm = new Form("Помощь"),
    aboutForm = new Form("Об игре");
  
  // Главное меню
  public List mainMenu = null;
  
  // Конструктор
  public TetrisMIDlet() {
    // Добавляем текст на форму "Об игре"
    aboutForm.append("Автор игры: PLAYER_ONE.");
    // Добавляем текст на форму помощи
    helpForm.append("4,2,6,8/джойстик-управление\n" + 
                    "5/ОК-повернуть\n\n" +
                    "Нужно собрать квадратики в одну (горизонтальную) линию в самом низу игрового поля.");
    // Инициализируем приложение
    initializeAll();
  }
  
  // При запуске приложения
  public void startApp() {
    // mainMenu is created in the constructor through initializeAll, so it is never null here; the
    // listener is set again on each start.
    mainMenu.setCommandListener(this); // назначаем обработчик команд главного меню
    Display.getDisplay(this).setCurrent(mainMenu); // и выводим его на экран
  }
  
  // Ставим приложение на паузу
  public void pauseApp() {
    // Pausing calls startApp, so the main menu is shown again and its listener is set again.
    startApp(); // При паузе снова показываем главное меню
  }
  
  // При выходе из приложения
  public void destroyApp(boolean unconditional) {
    this.notifyDestroyed(); // Переключаем на рабочий стол (убиваем приложение)
  }
  
  // Обработка событий
  public void commandAction(Command c, Displayable d) {
    // Если нажали "Выйти"
    if ( c == exitCommand ) {
      // No return follows, so the later checks still run, but the command is none of the other
      // commands, so nothing else happens.
      destroyApp(true);
    }
    // Если нажали "Назад"
    if ( c == backCommand ) {
      mainMenu.setCommandListener(this); // назначаем обработчик команд меню
      Display.getDisplay(this).setCurrent(mainMenu); // и выводим его на экран
    }
    // В зависимости от выбранной команды выводим нужную форму
    if ( (c == List.SELECT_COMMAND) | (c == selectCommand) )
      switch( mainMenu.getSelectedIndex() ) {
        // Each choice of "Играть" builds a new GameCanvas from this MIDlet, so no game state is
        // kept between plays in this class.
        case 0: Display.getDisplay(this).setCurrent(new GameCanvas(this)); break;
        case 1: helpForm.setCommandListener(this); Display.getDisplay(this)
          .setCurrent(helpForm); break;
        case 2: aboutForm.setCommandListener(this); Display.getDisplay(this)
          .setCurrent(aboutForm); break;
      }
  }
  
  // Инициализируем приложение
  public void initializeAll() {
    // Создаем массив для главного меню
    String[] items = {"Играть", "Помощь", "Об игре"};
    // In IMPLICIT mode a plain select sends List.SELECT_COMMAND, and the check above handles it
    // the same as selectCommand.
    mainMenu = new List("Главное меню", List.IMPLICIT, items,
      null); // Создаем запись главного меню
    // Добавляем на меню команды выхода и выбора игры
    mainMenu.addCommand(exitCommand);
    mainMenu.addCommand(selectCommand);
    // Добавляем команды на формы помощи и об игре
    helpForm.addCommand(backCommand);
    // One backCommand is shared by both forms, and a single check in commandAction handles it on
    // either form.
    aboutForm.addCommand(backCommand);
  }
}
